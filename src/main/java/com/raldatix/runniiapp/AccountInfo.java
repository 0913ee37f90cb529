/*
 * Runs the app's entry screen. After a two-second pause it fetches server parameters, stores them
 * in shared preferences, and then either asks for an update or decides how the user signs in. Each
 * HTTP call runs on its own worker thread and passes its JSON text back through a Handler field,
 * which acts on it on the main thread. A saved "host" serial number marks a returning user, whose
 * account is checked with the stored token before going to runnii_main. Without one, the screen
 * offers a Facebook login, an email address confirmed with a six-character code, or a tutorial
 * with no account. The "account" and "db_runnii" preference files hold the state these steps
 * share, such as "host", "token" and "lang".
 */
package com.raldatix.runniiapp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raldatix.bean.Account;
import com.raldatix.bean.CodeMapping;
import com.raldatix.control.HttpUtile;
import com.raldatix.lookuptable.Lang;
import com.raldatix.lookuptable.URL_Table;
import com.raldatix.model.InjectionFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AccountInfo extends FragmentActivity
{ private SharedPreferences account;   
	/**
	 * 0 when the system locale language is "zh", otherwise 1; passed to lang.renew1 and
	 * lang.renew2 when the update dialog builds its text.
	 */
	private int langIs;
	private String systemLang;
	/**
	 * Created on first use inside getRegId's background task.
	 */
	private GoogleCloudMessaging gcm;
	/**
	 * Receives activity results in onActivityResult, together with the active Session.
	 */
	private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	/**
	 * Sender id handed to gcm.register.
	 */
	private String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
	private ImageView imgCover;
	private TextView tvVersion,tvPolicy;
	private Button btnLogin,btnPolicy,btnTest;
	private LoginButton authButton;
	private ProgressBar ProgressBar;
	/**
	 * FBID is set from the Graph user id before the account lookup and goes to the tutorial when
	 * no account matches. regid starts null and is filled by getRegId's background task. If
	 * registration fails or has not finished, null is what gets copied into accounts and tutorial
	 * extras.
	 */
	private String FBID,regid;
	/**
	 * Set by API_ConfirmIdentification: true when the email has no account, false when one was
	 * found. The code dialog's confirm button reads it to choose between the tutorial and an
	 * account update.
	 */
	private boolean IsFirstlogin=true;
	/**
	 * Kept as fields so the code dialog's confirm button can close both dialogs at once.
	 */
	private Dialog Dialog_mailverifi,Dialog_verification_code;
	private SharedPreferences db_runnii;
	private Lang lang;
	/**
	 * Account found for an entered email. On confirm, its notification id, device type and
	 * password are rewritten and it is uploaded.
	 */
	private Account accountInfo;
	/**
	 * Handler fields are created during field initialisation on the main thread, so the
	 * no-argument Handler binds to the main looper. Worker threads post Messages here, and
	 * handleMessage runs on the UI thread. This handler receives the "result" text from
	 * API_getVerificationPassWord.
	 */
	private Handler mHandler_id = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{   
			super.handleMessage(msg);
			// org.json's getString returns a JSON null as the text "null", which is why each
			// handler compares against that string.
			String data = msg.getData().getString("response");
			  if(!data.equals("null"))
			  {
			       try
					{	
						// The toast comes before parsing, so it shows even when the JSON fails to
						// parse and no code dialog follows.
						Show_info(R.string.show_password_send);
						Gson gson = new Gson();	
						Account a =gson.fromJson(data,Account.class);
						// The expected code, serial and identification are captured by the
						// dialog's listeners. The entered code is compared locally, with no
						// further server call.
						Dialog_Verification_Code(a.getPassword(),a.getSerialNo(),a.getIdentification());
					}
			    	catch (Exception e)
				    {
				    	System.out.println(e.getMessage());
				    }  
			  }
        }
	};
	
	
	
	/**
	 * Receives the code-mapping list from API_getInitialParameter, or "null" on failure. Gson
	 * parses "null" to a null list, which the loop turns into an empty one, so the default version
	 * is compared and the login screen is still prepared.
	 */
	private Handler getparamter = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{   
			super.handleMessage(msg);
			String string = msg.getData().getString("response");
			try 
			{
			     
				// Used as the server version when no category 2 entry arrives, so the comparison
				// below always has a value.
				String ver="1.4.5";
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		    	List<CodeMapping> retList  = gson.fromJson(string, new TypeToken<List<CodeMapping>>() {}.getType());
		    	for(CodeMapping code:retList!=null?retList:new ArrayList<CodeMapping>() )
				{
					  // Category 1 entries are copied into preferences by code. 001, 002, 004 and
					  // 005 go as strings into "account", while 006 and 007 are parsed as ints
					  // into "db_runnii". Non-numeric text for those two throws, and the catch
					  // ends the handler before the version check.
					  if(code.getId().getCategory()==1)
					  {
						      	 if(code.getId().getCode().equalsIgnoreCase("001"))	input_string("nicerunner",code.getDescription1() );
						      	 if(code.getId().getCode().equalsIgnoreCase("002")) input_string("totalpower",code.getDescription1() );
						      	 if(code.getId().getCode().equalsIgnoreCase("004"))	input_string("nicerunnerpower",code.getDescription1());
						      	 if(code.getId().getCode().equalsIgnoreCase("005")) input_string("about", code.getDescription1());
						      	 if(code.getId().getCode().equalsIgnoreCase("006")) input_int("mission2", Integer.parseInt(code.getDescription1()));
						      	 if(code.getId().getCode().equalsIgnoreCase("007")) input_int("mission3", Integer.parseInt(code.getDescription1()));
					  }
					  // The description of a category 2 entry is the server version; if several
					  // arrive, the last one wins.
					  if(code.getId().getCategory()==2)
						 ver=code.getDescription1();
				}
				// The dot is escaped because split takes a regex. Only parts 0 and 1 are read, so
				// a version with fewer than two parts throws into the catch.
				String[] ver_online=ver.split("\\.");
				String[] ver_loc=lang.version().split("\\.");
				
				// Ask for an update when the server's major or minor version is newer than the local one
				if(Integer.parseInt(ver_online[0])>Integer.parseInt(ver_loc[0]))
				{
					Dialog_upDateVersion(ver);
				}
				else
				{
					// Example: server 1.5.0 against local 1.4.5 has equal majors and 5 > 4, so the
					// dialog shows. Server 1.4.9 shows nothing because the third part is never
					// compared, and server 0.9 shows nothing because its major is lower.
					if(Integer.parseInt(ver_online[0])==Integer.parseInt(ver_loc[0]) && Integer.parseInt(ver_online[1])>Integer.parseInt(ver_loc[1]))
					{
						Dialog_upDateVersion(ver);
					}
					else
					{
						    // "host" defaults to "0" until a login stores the account's serial
						    // number, so 0 means no saved user on this device.
						    int host_id=Integer.parseInt(getSharedPreferences("account",0).getString("host","0"));
							
							if(host_id==0)
							{ 
								imgCover.setBackgroundResource(R.drawable.noimg);
								// Permissions must be set before the button opens a session.
								authButton.setReadPermissions(Arrays.asList("user_friends", "email"));
								// taken() installs the session callback that reacts once the
								// Facebook session opens.
								authButton.setOnClickListener(new View.OnClickListener() { 
								@Override
								public void onClick(View arg0) { taken();
	                                 }
							    });
								
								btnLogin.setOnClickListener(new View.OnClickListener() {
									
	                           	@Override
								
								public void onClick(View arg0) {
									Dialog_Verification_Mail();
								}
    	                      });	
	                              btnTest.setOnClickListener(new View.OnClickListener() {
									
		                         	@Override
									
									public void onClick(View arg0) {
										// Tutorial without an account: not a Facebook login, no
										// id, serial 0.
										to_tutorial(false,null,0);
									}
	    	                      });	
							 }
							else
							{
								// Returning user: the stored host and token are checked with the
								// server, and the answer goes to confirmAccount.
								API_GetAccount();
							}
					  }
				 }
			     
				}
				catch (Exception e)
				{
				}
			 }
	    };
	/**
	 * Receives the account JSON from API_GetAccount, or "null" when there is no account or the
	 * request or parse failed.
	 */
	private Handler confirmAccount = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{   
			super.handleMessage(msg);
			String string = msg.getData().getString("response");
			try 
			{  
			    // This branch wires the same three login routes as the host == 0 branch in
			    // getparamter, so a returning user whose account cannot be fetched gets the login
			    // screen.
			    if(string.equals("null") )
			    {
			    	
					imgCover.setBackgroundResource(R.drawable.noimg);
					authButton.setReadPermissions(Arrays.asList("user_friends", "email"));
					authButton.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View arg0) { taken();
	                    }
				    });
					
					btnLogin.setOnClickListener(new View.OnClickListener() {
						
                     	@Override
						
						public void onClick(View arg0) {
							Dialog_Verification_Mail();
						}
	                  });	 
                       btnTest.setOnClickListener(new View.OnClickListener() {
							
                    	@Override
							
							public void onClick(View arg0) {
								to_tutorial(false,null,0);
							}
         	          });	
			    }
			    else
				{   imgCover.setBackgroundResource(R.drawable.bg_load);
				    // Starts the background refresh of notification id and device type, then
				    // leaves for the main screen.
				    API_UpdateRegIdandStatus();
				    to_main();
				}
			}
	     	catch (Exception e)
		    { }  
        }
	};
	
	/**
	 * Receives the result of the Facebook-id account lookup from API_GetAllAccountforFBID.
	 */
	private Handler mHandler_list = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{   
			super.handleMessage(msg);
			String jsonstring = msg.getData().getString("response");
			if(jsonstring.equals("null"))
			{   
				// No account has this Facebook id: open the tutorial as a Facebook login with FBID
				// and serial 0.
				to_tutorial(true,FBID,0);
			}
			else{
				ProgressBar.setVisibility(View.INVISIBLE);
				try
				{	
					Gson gson = new Gson();						
					Account a =gson.fromJson(jsonstring,Account.class);
					// The current GCM id and device type 2 are attached before the account is
					// uploaded again.
					a.setNotificationId(regid);
					a.setDeviceType(2);
					API_UpDateAccount(a);

					// Storing the serial as "host" sends the next launch down the returning-user
					// path in getparamter.
					input_string("host",Integer.toString(a.getSerialNo()));
					to_main();
				}
		    	catch (Exception e)
			    {
			    	System.out.println(e.getMessage());
			    }  
			}
        }
	};
	
	/**
	 * The message carries an empty bundle; its arrival alone triggers to_main on the UI thread.
	 */
	private Handler toMainPage = new Handler()
	{   
		@Override
		public void handleMessage(Message msg)
		{   super.handleMessage(msg);
			try
			{	
				to_main();
			}
	    	catch (Exception e)
		    {
		    	System.out.println(e.getMessage());
		    }  
       }
	};
     
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		// Window features must be requested before setContentView, or the request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.account_info);
        // When a launcher MAIN intent reaches a task that already has activities under this one,
        // this instance finishes, so the existing task shows instead of a second copy of the
        // screen.
        if (!isTaskRoot())
        {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {   
                finish();
                return;
            }
        }
        
        account=getSharedPreferences("account",0);  
        db_runnii=getSharedPreferences("db_runnii",0);
        // Language is stored first. findView creates lang, which the parameter handler later
        // reads, and GCM registration starts before the parameter fetch.
        confirmLanguage();
        findView();
        getRegId();
        Thread timedelay=new Thread(new Runnable()
    	{  @Override
    	   public void run()
        	{ 
    		    try
    		    {	
                    // The two-second pause runs on a worker thread, so the UI stays responsive
                    // while the bg_load cover from findView is shown.
                    Thread.sleep(2000);
                    API_getInitialParameter();
    		    }
                catch(Exception e)
    		    {   e.printStackTrace();}
    	   }
    	});
    	timedelay.start();
    }
	
	
	
	/**
	 * Example: locale "zh" stores "lang" = 0 in "db_runnii"; "en" or any other language stores 1.
	 */
	private void confirmLanguage()
	{
		systemLang=this.getResources().getConfiguration().locale.getLanguage();
    	if(systemLang.equalsIgnoreCase("zh"))
    	{
    		input_int("lang",0);
    		langIs=0;
    	}
    	else
    	{ 
    		input_int("lang",1);
    		langIs=1;	
    	}
		
	}

	/**
	 * Reads the token saved by API_getVerificationPassWord, or null if none was ever stored.
	 */
	private String getToken()
	{
		SharedPreferences hasLogin;
		hasLogin = getSharedPreferences("account", 0);
		String token=hasLogin.getString("token", null);
		return token;
	}
	
	
	/**
	 * gcm.register does network I/O, so it runs in doInBackground. Its id lands in the regid
	 * field, and an IOException leaves regid unchanged.
	 */
	private void getRegId() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }

                    regid = gcm.register(PROJECT_NUMBER);
                    msg = "Device registered, registration ID=" + regid;
                	
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }
	
	/**
	 * Writes the int to the "db_runnii" preferences, using commit, which writes synchronously.
	 */
	public void input_int(String key,int i)
	{
		
		SharedPreferences.Editor sharedata = getSharedPreferences("db_runnii", 0).edit();
		sharedata.putInt(key,i);
		sharedata.commit();
		db_runnii.edit().putInt(key,i).commit();
	}
	
	/**
	 * Writes the string to the "account" preferences, using commit, which writes synchronously.
	 */
	private void input_string(String key,String string)
	{
		SharedPreferences.Editor sharedata = getSharedPreferences("account", 0).edit();
		sharedata.putString(key, string);
		sharedata.commit();
		account.edit().putString(key,string).commit();
		
	}
	
	
	private void Show_info(int s)
	{   int length_show=Toast.LENGTH_SHORT;
        Toast.makeText(getApplicationContext(),s, length_show).show(); 
	}
	
	


	/**
	 * Shows an update prompt with a single button. The message is built from the server version
	 * and langIs.
	 */
	private void Dialog_upDateVersion(String ver)
	{  
	     final Dialog dialog = new Dialog(this,R.style.TANCStyle);
	     dialog.setContentView(R.layout.dialog_lock);  
	     TextView tv=(TextView) dialog.findViewById(R.id.text1);
	     TextView title=(TextView) dialog.findViewById(R.id.title);
	     title.setText(R.string.label_updateversion);
	     TextView action=(TextView) dialog.findViewById(R.id.text2);
	     Button cancel = (Button) dialog.findViewById(R.id.button1);
	    
	     action.setText(" ");
	     action.setTextSize(12);
	     cancel.setText(R.string.btn_update);
	     cancel.setOnClickListener(new View.OnClickListener() {
	
         @Override
		 public void onClick(View v) {
		  dialog.cancel();
		  Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("market://details?id=com.raldatix.runniiapp"));
          // If no app handles the market: scheme, the same listing is opened as an https page
          // instead.
          if (MyStartActivity(intent) == false)
          { 
        		  intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.raldatix.runniiapp"));
        		  MyStartActivity(intent);
          }
  		  // The process ends once the store is launched, so the app does not continue on this
  		  // version.
  		  System.exit(0);
		}
	});
	     tv.setTextSize(15);tv.setText("\n"+lang.renew1(langIs)+ver+lang.renew2(langIs));tv.setGravity(3);
	     dialog.show();
	}
	
	/**
	 * Returns false only when no activity can handle the intent; other exceptions propagate.
	 */
	private boolean MyStartActivity(Intent aIntent) {
   	try
       {
           startActivity(aIntent);
           return true;
       }
       catch (ActivityNotFoundException e) {
           return false;
       }
   }
	
	   /**
	    * Opens runnii_main, then ends the whole process with System.exit rather than just
	    * finishing this activity.
	    */
	   private void to_main()
       {
    	   Intent intent1 = new Intent();
           intent1.setClass(this ,runnii_main.class); 
		   startActivity(intent1);
           System.exit(0);
       }
	
	
		   /**
		    * Passes regid under the key "reqid", plus the Facebook flag, an id and a serial, then
		    * finishes this activity. The email route also passes its identification under "fbid".
		    */
		   private void to_tutorial(boolean fb,String fbid,int id)
	       {
	    	   Intent intent1 = new Intent();
	           intent1.setClass(this ,TutorialInfo.class); 
	           Bundle bundle = new Bundle(); 
	           bundle.putString("reqid", regid);
	           bundle.putBoolean("fblogin", fb);
	           bundle.putString("fbid", fbid);
	           bundle.putInt("serialno", id);
	           intent1.putExtras(bundle);
			   startActivity(intent1); 
			   finish();
	       }
		
		    private static boolean isEmail(String email)
		    {
		        if (null == email || "".equals(email)) return false;
		        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		        Matcher m = p.matcher(email);



		        return m.matches();
		    }
		    
           /**
            * Creates a new full-screen dialog on every click; the send button validates the
            * address and starts the server lookup.
            */
           private void Dialog_Verification_Mail()
		    {  
		       Dialog_mailverifi = new Dialog(this,R.style.Dialog_Fullscreen);
		       Dialog_mailverifi.setContentView(R.layout.dialog_input_mail);
		       final EditText input=(EditText) Dialog_mailverifi.findViewById(R.id.input);
		       Button send = (Button) Dialog_mailverifi.findViewById(R.id.button2);
		       TextView title=(TextView) Dialog_mailverifi.findViewById(R.id.title_1);
		       TextView cont=(TextView) Dialog_mailverifi.findViewById(R.id.title);
		       title.setText(R.string.title_email_verifi);
		       cont.setText(R.string.title_input_email_verifi);
		       input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		       send.setOnClickListener(new OnClickListener()
		       { @Override
			     public void onClick(View v)
		    	 {	

                     // Empty input is ignored without a message.
                     if(input.getText().toString().equalsIgnoreCase(""))
                     {    	 
                     } 
                     else
                     {
                         // The format check runs on the raw text, while the filtered copy is what
                         // gets sent to the server.
                         String str=new InjectionFilter().filter(input.getText().toString());
                         if(isEmail(input.getText().toString()))
                         API_ConfirmIdentification(str);
                         else
                        	 Show_info(R.string.show_mail_err);
                         
                         
                     }				    		 
		    	 }
		        });
                Dialog_mailverifi.show();
		    }

	        /**
	         * Checks the code the server returned against what the user types, then routes
	         * first-time users to the tutorial and existing users to an account update.
	         */
	        private void Dialog_Verification_Code(final String password,final int serialNo,final String identification)
	 	    {  
	 	       Dialog_verification_code = new Dialog(this,R.style.Dialog_Fullscreen);
	 	       Dialog_verification_code.setContentView(R.layout.dialog_input_password);  
	 	       final EditText input=(EditText) Dialog_verification_code.findViewById(R.id.input);
	 	       Button confirm = (Button) Dialog_verification_code.findViewById(R.id.button2);
	 	       Button resend= (Button) Dialog_verification_code.findViewById(R.id.resend);
	 	       Button back= (Button) Dialog_verification_code.findViewById(R.id.back);
	 	       TextView title=(TextView) Dialog_verification_code.findViewById(R.id.title_1);
		       TextView cont=(TextView) Dialog_verification_code.findViewById(R.id.title);
	 	       title.setText(R.string.title_verifi);
		       cont.setText(R.string.title_confirm_password);
	 	       confirm.setText(R.string.btn_confirm);
	 	       back.setText(R.string.btn_goback);
	 	       resend.setText(R.string.btn_resend);
	 	       back.setOnClickListener(new OnClickListener() 
	           {
							
						@Override
						public void onClick(View arg0)
						{ Dialog_verification_code.cancel();
						}
	 	       });	
	 	       // Resend only closes this dialog. The email dialog beneath stays open, so sending
	 	       // again repeats the lookup.
	 	       resend.setOnClickListener(new OnClickListener() 
	           {
							
						@Override
						public void onClick(View arg0)
						{ Dialog_verification_code.cancel();
						}
	 	       });	
	 	      
	 	       confirm.setOnClickListener(new OnClickListener()
	 	       { @Override
	 		     public void onClick(View v)
	 	    	 {	 
                   // Input that is not exactly six characters is ignored silently; a wrong
                   // six-character code shows the password error.
                   if(input.getText().toString().length()==6)
                   {
	 	    		  // The comparison ignores letter case.
	 	    		  if(input.getText().toString().equalsIgnoreCase(password)) 
	                 {
                         if(IsFirstlogin)
                         {
                        	 Dialog_verification_code.cancel();
                    		 Dialog_mailverifi.cancel();
                    		 to_tutorial(false,identification,serialNo);
                         }
                         else
                         { 
                        	 Dialog_verification_code.cancel();
                    		 Dialog_mailverifi.cancel();
                    	     accountInfo.setNotificationId(regid);
 	                         accountInfo.setDeviceType(2);
                  	         // The password is cleared before upload, and "host" is stored first.
                  	         // API_UpDateAccount2 then leads to toMainPage.
                  	         accountInfo.setPassword(null);
                  	         input_string("host",Integer.toString(accountInfo.getSerialNo()));
                  	         API_UpDateAccount2(accountInfo);
                         }
	 	    	    	    
	 	    	      } 
	                 else{Show_info(R.string.show_password_err); }
                    }
                   
	 	    	 
	 	    	 }
	 	    	
	 	        });
	 	       Dialog_verification_code.show();
	 	    }

		   
		    /**
		     * Looks up the email on the server. A "null" account produces a new Account with fixed
		     * starting values and serial 0, and an existing one is parsed. Either way the account
		     * goes to API_getVerificationPassWord. Failures are only printed.
		     */
		    private void API_ConfirmIdentification(final String identification)
			{
				  Thread thread=new Thread(new Runnable()
				  {		
					
				    	@Override
				       public void run()
				    	{ 
				    		 URL_Table url = new URL_Table();
						     String path = url.confirmIdentification(); 
							 Gson g = new Gson();
							 Map map = new HashMap();
							 map.put("identification", identification);
							 String str = g.toJson(map);
							 Bundle myBundle = new Bundle();
					    	 try 
							 {	
					    		 	String activeResult = HttpUtile.getHtmlByPost(path,str);
					    		 	String data = new JSONObject(activeResult).getString("account");
									if(data.equals("null"))
									{    
										 IsFirstlogin=true; 
										 Account account=new Account();
										 account.setRunniiPower(285000);
										 account.setTotalDistance(0);
										 account.setGender(true);
										 account.setEstimate(0);
										 account.setAccountStatus(0);
										 account.setInterest(0);
										 account.setCoupleSerialNo(0);
										 account.setHeight(170);
										 account.setName(" ");
										 account.setWeight(60);
										 account.setLevel(10);
										 account.setNotificationId(regid);
										 account.setAverageDistance(0);
										 account.setChartletAuthority("000");
										 account.setDeviceType(2);
										 account.setSerialNo(0);
										 account.setIdentification(identification);
										 API_getVerificationPassWord(account);
									}
									else
									{   
										 try
									     {	
											Gson gson = new Gson();						
											Account a =gson.fromJson(data,Account.class);
									        API_getVerificationPassWord(a);
											accountInfo=a;
											IsFirstlogin=false;
										
									     }
							    	      catch (Exception e)
									      {
									    	 System.out.println(e.getMessage());
									      }  
										 
									}
							    	 
					    	 }
							 catch (Exception e) {e.printStackTrace();}	
							 
					    	
				        }
                   });
				  thread.start();	
				}
				
		    
		  /**
		   * Posts the account under "account" and reads "result" and "token" from the reply. The
		   * result text is forwarded to mHandler_id.
		   */
		  private void API_getVerificationPassWord(final Account account)
			{
				  Thread thread=new Thread(new Runnable()
				  {		
				    	@Override
				       public void run()
				    	{ 
				    		 URL_Table url = new URL_Table();
						     String path = url.getVerificationCode(); 
							 Gson g = new Gson();
							 Map map = new HashMap();
							 map.put("account", account);
							 String str = g.toJson(map);
							 Bundle myBundle = new Bundle();
					    	 try 
							 {	
					    		 String activeResult = HttpUtile.getHtmlByPost(path,str);
					    		 String result=new JSONObject(activeResult).getString("result");
					    		 String token=new JSONObject(activeResult).getString("token");
					    		 // The token is saved before the result is forwarded, so later
					    		 // token-based calls such as API_GetAccount can read it.
					    		 input_string("token",token);
								 if(activeResult!=null)
								 myBundle.putString("response",result);
								 else myBundle.putString("response","null");
					    	     Message msg = new Message();
	 	                         msg.setData(myBundle);
	 	                         mHandler_id.sendMessage(msg);
					    	 }
							 catch (Exception e) {e.printStackTrace();}	
				        }
                   });
				  thread.start();	
				}
		  
		  
		   /**
		    * Posts {"categoryList":[1,2]} and forwards the reply's "dataList" text to getparamter.
		    * Any exception forwards "null" instead, so getparamter always runs once per call.
		    */
		   private void API_getInitialParameter()
		  {
			    Thread thread=new Thread(new Runnable()
			    {		
			      	@Override
			      	public void run()
			      	{ 
			      		 URL_Table url = new URL_Table();
			      		 String path = url.getCodeMappingListbyCategoryList();  
						 Bundle myBundle = new Bundle();
						 List<Integer> categoryList = new ArrayList();
						 categoryList.add(1);
						 categoryList.add(2);
						 Map map = new HashMap();
						 map.put("categoryList", categoryList);		 
						 Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						 String jst = g.toJson(map);      		
					     try 
						 {	
					    		String activeResult = HttpUtile.sendJsonContent(path,jst);
								if(activeResult!=null)
								myBundle.putString("response",new JSONObject(activeResult).getString("dataList"));
								else
								myBundle.putString("response","null");
					    		Message msg = new Message();
 	                            msg.setData(myBundle);
							   getparamter.sendMessage(msg);
						 }
			      		 catch (Exception e)
			      		 {
			      			 e.printStackTrace();
			      			 myBundle.putString("response","null");
			      			 Message msg = new Message();
			      			 msg.setData(myBundle);
			      			 getparamter.sendMessage(msg);
			      		 }	 
			    	}
		       });
			  thread.start();	
		  }

		  /**
		   * Sends the stored host serial as {"account":{"serialNo":…},"token":…} and forwards the
		   * reply's "account" text to confirmAccount. Any exception inside the try forwards
		   * "null".
		   */
		  private void API_GetAccount()
			{
				  Thread thread=new Thread(new Runnable()
				  {		
				    	@Override
				       public void run()
				    	{ 
				    		 URL_Table url = new URL_Table();
						     String path = url.getAccountbyIDwithToken(); 
						     Bundle myBundle = new Bundle();
						     Map map = new HashMap();
						     int host_id=Integer.parseInt(getSharedPreferences("account",0).getString("host","0"));
						     map.put("serialNo",host_id);
						     Map dataMap  = new HashMap();     
						     dataMap.put("account", map);
						     dataMap.put("token", getToken());
						     Gson g = new Gson();   
		     		         String jst = g.toJson(dataMap);         	
		     		     	try 
							 {	
					    			String activeResult = HttpUtile.sendJsonContent(path,jst); 
					    			String data=new JSONObject(activeResult).getString("account");  
					    			
									 if(activeResult!=null)
									 myBundle.putString("response",data);
									 else
									 {
										 imgCover.setBackgroundResource(R.drawable.bg_load);
									     myBundle.putString("response","null");
									 }
									Message msg = new Message();
				  		            msg.setData(myBundle);
				  		            confirmAccount.sendMessage(msg);
							 }
							 catch (Exception e)
							 {
								 e.printStackTrace();
								 myBundle.putString("response","null");
								 Message msg = new Message();
								 msg.setData(myBundle);
								 confirmAccount.sendMessage(msg);
							 }	 
				    	}
				  });
				  thread.start();	 
			  }
	

			/**
			 * Both the Facebook object and the active Session get the result, so a login that left
			 * the app for a Facebook screen can complete.
			 */
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				
				
				facebook.authorizeCallback(requestCode, resultCode, data);
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			}

			/**
			 * Installs the callback each time the login button is clicked; the callback fires on
			 * every session state change.
			 */
			private void taken() {
				
				authButton.setSessionStatusCallback(new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state,
							Exception exception) {
						// Only an opened session requests the current user; other states are
						// ignored.
						if (session.isOpened()) {
							
							Request request=Request.newMeRequest(session, 
	                                new Request.GraphUserCallback() {
								    @Override
	                                public void onCompleted(GraphUser user, Response response) 
	                                {
	                                 	if (user != null)
	                                    {
	                                         
	                                        getFBID(user.getId());
	                                        API_GetAllAccountforFBID(user.getId());
	                                        // The progress bar stays visible until mHandler_list
	                                        // hides it for an account that was found.
	                                        ProgressBar.setVisibility(View.VISIBLE);
	                                        
	                                    }
	                                }
	                                    });
									request.executeAsync();
									
							 
							
						}
					}
				});
			}
		
			
			/**
			 * String variant of Show_info, for text that is not a resource.
			 */
			private void show_info(String s )
			{   int length_show=Toast.LENGTH_SHORT;
				Toast.makeText(getApplicationContext(),s, length_show).show();
			}


			private void getFBID(String s) {
			    FBID=s;
			}
			
			  /**
			   * Posts an Account carrying only the Facebook id and forwards the reply's "account"
			   * text to mHandler_list. On an exception nothing is posted.
			   */
			  private void API_GetAllAccountforFBID(final String fb)
			  {
				  Thread thread=new Thread(new Runnable()
				  {
					@Override
					public void run()
					{
						URL_Table url=new URL_Table();
						String path=url.confirmByFBId();
						Account account = new Account();
						account.setFbIdentification(fb);   
						Gson g = new Gson();
						Map dataMap = new HashMap();     
					    dataMap.put("account", account);
					    String fb_id = g.toJson(dataMap);
						Bundle myBundle=new Bundle();
						try
						{
							
							String activeResult= HttpUtile.getHtmlByPost(path, fb_id);
							String data=new JSONObject(activeResult).getString("account");
							if(activeResult!=null)
							myBundle.putString("response",data);
						    else
						    myBundle.putString("response","null");
							Message msg=new Message();
						    msg.setData(myBundle);
						    mHandler_list.sendMessage(msg);
						}
						catch(Exception e)
						{
							e.printStackTrace();				
						}
				   }
				});
				  thread .start();
			  }
			  
			  
			  /**
			   * Fetches the stored host's account with the token, sets the current GCM id and
			   * device type 2, then uploads it through API_UpDateAccount. Any failure is printed
			   * and the upload is skipped.
			   */
			  private void API_UpdateRegIdandStatus()
			{
				  Thread thread=new Thread(new Runnable()
				  {		
				    	@Override
				       public void run()
				    	{ 
				    		 URL_Table url = new URL_Table();
						     String path = url.getAccountbyIDwithToken(); 
						     Bundle myBundle = new Bundle();
						     Map map = new HashMap();
						     int host_id=Integer.parseInt(getSharedPreferences("account",0).getString("host","0"));
						     map.put("serialNo",host_id);
						     Map dataMap  = new HashMap();     
						     dataMap.put("account", map);
						     dataMap.put("token", getToken());
						     Gson g = new Gson();   
		     		         String jst = g.toJson(dataMap);         	
		     		     	try 
							 {	
					    		    String activeResult = HttpUtile.getHtmlByPost(path,jst); 
					    		    String data=new JSONObject(activeResult).getString("account");  	
					    	        Gson gson = new Gson();						
									Account a =gson.fromJson(data,Account.class);
					    	  		a.setNotificationId(regid);
					    	  		a.setDeviceType(2);
				  		            API_UpDateAccount(a);
							 
							 }
							 catch (Exception e) {e.printStackTrace();}	 
				    	}
				  });
				  thread.start();	 
			  }
			  
			  
			  
			  /**
			   * Builds the {"account","token"} JSON on the caller's thread with the date format
			   * "yyyy-MM-dd HH:mm:ss", then posts it on a worker thread. The reply is read but no
			   * handler is notified, and exceptions are dropped.
			   */
			  private void API_UpDateAccount(final Object a)
				{
					HashMap<String,Object> dataMap=new HashMap<String,Object>();
			        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			        dataMap.put("account", a);
			        dataMap.put("token", getToken());
			        final String jsonString = gson.toJson(dataMap);
			        Thread thread=new Thread(new Runnable() {		
			    	@Override
			    	public void run() { 
			    	  URL_Table url = new URL_Table();
					  String path = url.upDateAccountwithToken();  
					  	try 
					    {	
					    	String activeResult = HttpUtile.getHtmlByPost(path,jsonString);
						    boolean data=new JSONObject(activeResult).getBoolean("isSuccess");
							Bundle myBundle = new Bundle();
							if(activeResult!=null) myBundle.putBoolean("response",data);
						}
					    catch (Exception e) {}
			    	}
			    });
			    thread .start();	      
			  }
			  
			  /**
			   * Same payload as API_UpDateAccount, but it notifies toMainPage once the post is
			   * done.
			   */
			  private void API_UpDateAccount2(final Object a)
				{
					HashMap<String,Object> dataMap=new HashMap<String,Object>();
			        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			        dataMap.put("account", a);
			        dataMap.put("token", getToken());
			        final String jsonString = gson.toJson(dataMap);
			        Thread thread=new Thread(new Runnable() {		
			    	@Override
			    	public void run() { 
			    	  URL_Table url = new URL_Table();
					  String path = url.upDateAccountwithToken();  
					   Bundle myBundle = new Bundle();
					  	try 
					    {	
					    	HttpUtile.getHtmlByPost(path,jsonString);
						}
					    catch (Exception e) {}
					    // The message is sent after the try/catch, so the main page opens whether
					    // the post succeeded or failed.
					    Message msg = new Message();
 	                    msg.setData(myBundle);
 	                    toMainPage.sendMessage(msg);
			    	}
			    });
			    thread .start();	      
			  }
			  

			  
			  /**
			   * Binds views, creates lang, hides the progress bar and shows the bg_load cover
			   * while parameters load. The policy button opens a web page in an external viewer.
			   */
			  private void findView()
			{
				lang= new Lang();
				imgCover=(ImageView)findViewById(R.id.imageView1);
				btnLogin=(Button)findViewById(R.id.button1);
				tvVersion=(TextView)findViewById(R.id.version);
				tvPolicy=(TextView)findViewById(R.id.policy2);
				ProgressBar=(ProgressBar)findViewById(R.id.progressBar1); 
				ProgressBar.setVisibility(View.INVISIBLE);
				imgCover.setBackgroundResource(R.drawable.bg_load);
	            authButton=(LoginButton) findViewById(R.id.authButton);
	            btnPolicy=(Button)findViewById(R.id.btnpolicy);

	            
	            tvVersion.setText("v "+lang.versionReal());
	            btnLogin.setText(R.string.btn_new_account);
	            btnPolicy.setText(R.string.label_privacy);
	            tvPolicy.setText(R.string.label_privacy2);
	            btnTest=(Button)findViewById(R.id.test);
	            btnTest.setText(R.string.btn_test);
	            
	            btnPolicy.setOnClickListener(new OnClickListener() {
					
	            @Override
					
					public void onClick(View arg0) {
						Uri uri = Uri.parse("https://www.sample-vendor.example/privacy");
					        Intent i = new Intent(Intent.ACTION_VIEW,uri);
	     		            startActivity(i);  
					}
	                  });	
	            
			}
			
}
