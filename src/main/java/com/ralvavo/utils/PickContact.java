/*
 * Lets an Activity pick a contact and read back that contact's phone numbers. pickContact starts
 * the system contact picker with request code PICK_CONTACT. The Activity must forward its own
 * onActivityResult arguments to the static onActivityResult here, which looks up the chosen
 * contact and returns its numbers.
 */
package com.ralvavo.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class PickContact {
	static public final int PICK_CONTACT = 3 ;

	
	public  static void pickContact(Activity context){

		
		Intent pickIntent = new Intent(Intent.ACTION_PICK
				,ContactsContract.Contacts.CONTENT_URI	);

		context.startActivityForResult(pickIntent, PICK_CONTACT);
	}

	/**
	 * Returns null for any other request code, a cancelled pick, a contact without phone numbers,
	 * or any exception. Otherwise it returns a list, which can still be empty if no phone rows are
	 * found.
	 */
	public static List<String> onActivityResult(Activity context, 
			int requestCode,
			int resultCode,
			Intent data){
		
		List<String> list;
		
		switch (requestCode) {

		case PICK_CONTACT:
		      if (resultCode == Activity.RESULT_OK) {
		    	  try{
		        Uri contactData = data.getData();
		        Cursor c =  context.managedQuery(contactData, null, null, null, null);
		        if(c.moveToFirst()) {
		          int columnIndex = c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		          int phoneCount = c.getInt(columnIndex);
		          
		          if(phoneCount > 0) { 
		            columnIndex = c.getColumnIndex(ContactsContract.Contacts._ID);
		            String contactId = c.getString(columnIndex);
		            
		            columnIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		            String contactName = c.getString(columnIndex);
		            
		            Cursor phones = context.getContentResolver().query(
		            		ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		                    null,
		                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
		            
		            list = new ArrayList<String>();
		            
		            while (phones.moveToNext()){
		            	columnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		            	// Only spaces are stripped, so "138 0013 8000" becomes "13800138000",
		            	// while dashes and other separators stay.
		            	String phoneNumber = phones.getString(columnIndex).replaceAll(" ", ""); 
		            	list.add(phoneNumber);
		            	 

		            }
		            phones.close();
		            return list;
		          }     
		        }
		      }catch (Exception e){
		    	  e.printStackTrace();
		    	  return null;
		      }
		    }
		}
			return null;
	}
}
