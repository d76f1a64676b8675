/*
 * Holds every server address the network classes use, as string constants. Most are built by
 * appending a path to SERVER, so they share one host and prefix, while a few pages are spelled out
 * in full. Request classes such as Http_BoxUser read these constants directly and add their own
 * parameters; nothing is computed at run time beyond the string concatenation.
 */
package com.ralvavo.network;

public class ApiUrl {

  public final static  String SERVER="https://www.server.example/api/";
  public final static  String URL_REGIST=SERVER+"regist";//注册
  public final static  String URL_GETCODE=SERVER+"getcode";//获取验证码
  public final static String URL_LOGIN=SERVER+"login";//登录

  public final static String URL_MY_BEAN=SERVER+"user/bean";//我的宝豆

  public final static String URL_LOGOUT=SERVER+"logout";//注销

  public final static String WX_NOTIFY_URL=SERVER+"goodsflow/wx_notify";//流量卡支付微信支付的异步回调地址

  public final static String NOTIFY_URL=SERVER+"goodsflow/notify_url";//流量卡支付支付宝支付的异步回调地址

  public final static String NOTIFY_FEE_URL=SERVER+"goodsfee/fare_notify_url";//交话费支付支付宝支付的异步回调地址

  public final static String WX_FARE_NOTIFY_URL=SERVER+"goodsflow/wx_fare_notify";//交话费微信支付的异步回调地址

  /**
   * Ends with fr= and no value, so the caller must append the value itself.
   */
  public final static String WEB_SITE_URL=SERVER+"box/llbox?fr=" ;//通过浏览器实现省流量功能

  /**
   * Ends at buyorderid=, as do the two paysuccess addresses below, so the order id is concatenated
   * straight onto the string; PAY_ERROR_URL_ is the same page without the parameter.
   */
  public final static String PAY_ERROR_URL=SERVER+"box/error?buyorderid=";//流量购买以后出现错误时调用

  public final static String PAY_SUCCESS_URL=SERVER+"box/success";//流量充值成功时调用

  public final static String PAY_SUCCESS_URL_2=SERVER+"box/paysuccess?buyorderid=";//流量充值成功时异步调用

  public final static String PAY_SUCCESS_URL_22=SERVER+"box/paysuccess2?buyorderid=";//流量充值成功时异步调用

  public final static String PAY_ERROR_URL_=SERVER+"box/error";//流量充值失败时调用


  public final static String PAY_ERROR_STOP=SERVER+"goodsflow/orderfail";//支付取消时

  public final static String PAY_FEE_URL=SERVER+"goodsfee/list";//交话费

  /**
   * Already carries a query string, so any further parameter must be joined with & rather than ?.
   */
  public final static String SELECT_FLOW_COUPON_URL = SERVER + "box/couponmine?coupon_type=select_valid_coupon";  //选中流量劵

  public final static String MY_FLOW_COUPON_URL=SERVER+"box/couponmine?coupon_type=valid_coupon";//我的流量劵

  public final static String EXCHANGE_FLOW_COUPON_URL=SERVER+"box/exchange_code";//兑换码

  public final static String UPGRADE_URL=SERVER+"app_update";//版本升级

  public final static String SHARE_SUCCESS_URL=SERVER+"goodsflow/updateShareNumber";//分享成功


  /**
   * This and the next two are written out in full instead of being built from SERVER, so changing
   * SERVER does not move them.
   */
  public final static String PHONE_URL="https://www.server.example/api/box/lianxi.html";//联系我们

  public final static String MIANZHE_URL="https://www.server.example/api/box/protocol";//流量解码免责声明

  public final static String PAYTALKFEE_URL2="https://www.server.example/api/box/buybill.html";//充话费充值声明


  public final static String ABOUT_URL=SERVER+"box/aboutus_v2";//关于

  public final static String QA_URL=SERVER+"box/_qa";//帮助

  public final static String INDEX_URL=SERVER+"box/index2";//首页

  public final static String COUPON_COUNT_URL=SERVER+"coupon/count";//优惠劵的数量

  public final static String LAUNCHER_SPLASH=SERVER+"laucher/splash";//启动图片

  public final static String LAUNCHER_INFO=SERVER+"laucher/info";//弹出框信息


  /**
   * The three coupon_shop constants share the _usr=client query; the first two add an operate
   * value, sale_on or sale_off, while COUPON_SELLING leaves operate out.
   */
  public final static  String  COUPON_SELL="https://www.server.example/api/box/coupon_shop?_usr=client&operate=sale_on";//优惠劵上架

  public final static  String  COUPON_SELL_SALEOFF="https://www.server.example/api/box/coupon_shop?_usr=client&operate=sale_off";//优惠劵下架
  public final static  String  COUPON_SELLING="https://www.server.example/api/box/coupon_shop?_usr=client";

  public final static String COUPON_SHOP=SERVER+"box/coupon_shop";//优惠劵商城

  public final static String COUPON_ONSALE_URL=SERVER+"goodsflow/coupon_onsale";//通过系统支付购买

  public final static String NOTIFY_COUPON_URL=SERVER+"goodsflow/coupon_notify_alipay";//优惠劵支付成功的异步回调

  public final static String COUPON_ONSALE_PAY_SUCCESS_URL=SERVER+"goodsflow/coupon_buy/return?ret=true";//优惠劵支付成功的返回地址

  public final static String COUPON_ONSALE_PAY_FAILURE_URL=SERVER+"goodsflow/coupon_buy/return?ret=false";//优惠劵支付失败的返回地址

  public final static String WX_COUPON_NOTIFY_URL=SERVER+"goodsflow/coupon_notify_wx";//优惠劵支付微信支付的异步回调地址

  public final static String URL_MY_BEANS=SERVER+"box/cash_back";//我的宝豆

  public final static  String CASH_HELP_URL=SERVER+"box/cashback_help";//宝豆提现帮助中心

  public final static  String consumption_URL=SERVER+"/box/consumption";

}
