/*
 * Builds the push-record and purchase-record screens from stored data and reads their list rows.
 * Push records come from the JPushContentHelper database, newest first, and purchase records from
 * the record JSON kept in Preferences. Each screen shows its no-data view when there is nothing to
 * list, and both show new data after a pause and resume.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavo.datacenter.Preferences;
import com.ralvavo.utils.JPushContentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The push-record and purchase-record lists. */
@RunWith(RobolectricTestRunner.class)
public class RecordListTest {
    private TheApplication app;

    @Before
    public void setUp() {
        app = TestSupport.app();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(android.app.Activity screen, int i) {
        ListView list = (ListView) screen.findViewById(R.id.telephone_box_listview);
        // The list must be visible before its rows are read.
        assertEquals(View.VISIBLE, list.getVisibility());
        // A null convertView makes the adapter build a fresh row, so the row shows what the
        // adapter binds now.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void pushRecordsShowNewestFirstOrTheEmptyText() {
        PushRecordActivity empty = Robolectric.buildActivity(PushRecordActivity.class).setup().get();
        View noData = empty.findViewById(R.id.telephone_box_no_data_view);
        assertEquals(View.VISIBLE, noData.getVisibility());
        // The empty text sits in a child of the no-data view, read by its own id.
        assertEquals(app.getString(R.string.data_empty), text(noData, R.id.telephone_box_no_data_tv));

        // stored as NotificationTask stores a push: its PushData JSON
        JPushContentHelper.JPushContentDatabase db = JPushContentHelper.jpcDbInstance(app);
        // Added in this order, the second push must come out in row 0.
        db.add("{\"title\":\"活动\",\"content\":\"流量半价\",\"link\":\"http://www.flowbox.example/a\"}");
        db.add("{\"title\":\"通知\",\"content\":\"新版上线\",\"link\":\"http://www.flowbox.example/b\"}");
        PushRecordActivity screen = Robolectric.buildActivity(PushRecordActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.telephone_box_no_data_view).getVisibility());
        assertEquals(2, ((ListView) screen.findViewById(R.id.telephone_box_listview)).getAdapter().getCount());
        // Row 0 holds the push added last, so the list runs newest first.
        assertEquals("通知", text(row(screen, 0), R.id.push_record_title_tv));
        assertEquals("新版上线", text(row(screen, 0), R.id.push_record_content_tv));
        assertEquals("流量半价", text(row(screen, 1), R.id.push_record_content_tv));
    }

    @Test
    public void purchaseRecordsShowFromPreferencesOrTheNoDataView() {
        RecordActivity empty = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.telephone_box_no_data_view).getVisibility());
        // With no record JSON stored, the list is hidden and the no-data view shown.
        assertEquals(View.GONE, empty.findViewById(R.id.telephone_box_listview).getVisibility());

        Preferences.setRecordDataJson(app,
                "[{\"orderId\":\"B2015001\",\"name\":\"全国流量100M\",\"price\":10.0,\"time\":\"2015-03-02 10:20\"}]");
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.telephone_box_no_data_view).getVisibility());
        View row = row(screen, 0);
        assertEquals("全国流量100M", text(row, R.id.record_name_tv));
        // Price 10.0 is shown with the yuan sign and two decimals, and the order id behind its
        // label.
        assertEquals("￥10.00", text(row, R.id.record_price_tv));
        assertEquals("订单号：B2015001", text(row, R.id.record_orderid_tv));
        assertEquals("2015-03-02 10:20", text(row, R.id.record_time_tv));
    }

    /**
     * Both screens are created before the new data is stored: the push screen with an empty
     * database, the purchase screen with one record. After pause and resume the push list shows
     * the new push and the purchase list holds two records, so each list reads its data again on
     * resume.
     */
    @Test
    public void listsResumedAfterNewRecordsShowThem() {
        String order = "{\"orderId\":\"B1\",\"name\":\"全国流量100M\",\"price\":10.0,\"time\":\"2015-03-02 10:20\"}";
        ActivityController<PushRecordActivity> pushes = Robolectric.buildActivity(PushRecordActivity.class).setup();
        Preferences.setRecordDataJson(app, "[" + order + "]");
        ActivityController<RecordActivity> orders = Robolectric.buildActivity(RecordActivity.class).setup();
        JPushContentHelper.jpcDbInstance(app).add("{\"title\":\"活动\",\"content\":\"流量半价\"}");
        Preferences.setRecordDataJson(app, "[" + order + "," + order + "]");
        pushes.pause().resume();
        orders.pause().resume();
        assertEquals("流量半价", text(row(pushes.get(), 0), R.id.push_record_content_tv));
        assertEquals(2, ((ListView) orders.get().findViewById(R.id.telephone_box_listview)).getAdapter().getCount());
    }
}
