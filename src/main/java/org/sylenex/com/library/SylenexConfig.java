/*
 * Holds the server endpoints the app calls, as static strings that any code reads directly. Most
 * point at one request handler with osid=2 and differ only in the RequestForResourceType value,
 * which picks the operation. The search and analytics entries use other paths.
 */
package org.sylenex.com.library;

/**
 * The fields are not final, so code anywhere can repoint an endpoint at run time and every later
 * read sees the new value.
 */
public class SylenexConfig 
{
	public static String appInstaller_Url = "http://content.readerapp.example/5.1ReaderApp/default.aspx?RequestForResourceType=InstallationPlistZip&osid=2";
	public static String downloadCover_Url = "http://content.readerapp.example/5.1ReaderApp/default.aspx?RequestForResourceType=CoversPlistZip&osid=2";
	/**
	 * Same request as downloadCover_Url, so cover sync and cover download fetch the same resource.
	 */
	public static String coverSync_Url = "http://content.readerapp.example/5.1ReaderApp/default.aspx?RequestForResourceType=CoversPlistZip&osid=2";
	public static String login_Url = "http://content.readerapp.example/5.1ReaderApp/default.aspx?RequestForResourceType=CheckUser&osid=2";
	public static String forgotPass_Url = "http://content.readerapp.example/5.1ReaderApp/default.aspx?RequestForResourceType=ForgetPassword&osid=2";
	/**
	 * The same PdfPageRangePlistZip request as downloadPdf_Url, sent to a host on the local
	 * network instead.
	 */
	public static String testing_Url = "http://192.168.100.30:8090/5.1ReaderApp/default.aspx?RequestForResourceType=PdfPageRangePlistZip&osid=2";
	public static String downloadPdf_Url ="http://content.readerapp.example/5.1ReaderApp/default.aspx?RequestForResourceType=PdfPageRangePlistZip&osid=2";
	public static String changePass_Url = "http://content.readerapp.example/5.1ReaderApp/default.aspx?RequestForResourceType=ChangePassword&osid=2";
	public static String resetPassword_Url = "http://content.readerapp.example/5.1ReaderApp/Default.aspx?RequestForResourceType=ResetPassword&osid=2";
	public static String helpDesk_Url = "http://content.readerapp.example/5.1ReaderApp/default.aspx?RequestForResourceType=ContactHelpDesk&osid=2";
	/**
	 * The only entry with no query string; callers supply whatever follows this base.
	 */
	public static String archeiveSearch_Url = "http://online.readerapp.example/Search/";
	/**
	 * Identical to login_Url, so adding an account sends the same CheckUser request as logging in.
	 */
	public static String addAccount_Url = "http://content.readerapp.example/5.1ReaderApp/default.aspx?RequestForResourceType=CheckUser&osid=2";
	public static String register_Url = "http://content.readerapp.example/5.1ReaderApp/default.aspx?RequestForResourceType=CreateUser&osid=2";
	/**
	 * Uses the webanalytics path and carries no osid parameter, unlike the reader endpoints.
	 */
	public static String myAnalytics_Url = "http://content.readerapp.example/webanalytics/Default.aspx?RequestForResourceType=PageInfo";
	public static String storeCoverDownload_Url = "http://content.readerapp.example/5.1ReaderApp/default.aspx?RequestForResourceType=GoogleAppPurchaseStore&osid=2";
	public static String purchaseIssue_Url = "http://content.readerapp.example/5.1ReaderApp/Default.aspx?RequestForResourceType=GoogleAppReceiptVerify&osid=2";
	public static String deviceReg_Url = "http://content.readerapp.example/5.1ReaderApp/Default.aspx?RequestForResourceType=GCMRegisteringForNotifications&osid=2";
	
}
