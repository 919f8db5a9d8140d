/*
 * Demo host screen that configures CyveRelSDK, starts it and offers two buttons into its account
 * UI. Service area and client language are set before init, and init is given this activity, a
 * numeric id, an app key and a listener. The listener logs each SDK callback, and after a
 * successful login it asks the SDK to show its binding tip over this activity. Logout behaviour
 * and SDK logging are set after init, and then the buttons are wired to open the user center and
 * reset the account.
 */
package com.cyverel.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.cyverel.sdk.define.ServiceArea;
import com.cyverel.sdk.listener.OnProcessListener;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.ClientLanguage;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.tsdk.R;

public class CyveRelTestActivity extends Activity
{
	private Button play;
	private Button reset;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cyverel_activity_test);
		
		// Area and language are set before init is called.
		CyveRelSDK.getInstance().SetServiceArea(ServiceArea.ArabService);
		CyveRelSDK.getInstance().SetClientLanguage(ClientLanguage.ar_Language);
		
		CyveRelSDK.getInstance().init(this, 71, "YOUR_APP_KEY", new OnProcessListener()
        {
            public void onComplete(int cyveRelFlag)
            {
                // Flag 0 is logged as a successful init and 1 as a failed one; any other value is
                // ignored.
                if(cyveRelFlag == 0)
                {
                    //初始化正确                    
                	CyveRelLog.i("CyverelSDK", "初始化正确");                    
                }
                else if(cyveRelFlag == 1)
                {
                    //初始化错误
                	CyveRelLog.i("CyverelSDK", "初始化错误");                    
                }
            }
            
            public void finishLogoutProcess(int code)
            {
                //注销
            	CyveRelLog.i("CyverelSDK", "登出");
            }
            
            // Code 0 is success, 48 is logged as a wrong password, and every other code falls into
            // the generic error branch.
            public void finishLoginProcess(int code)
            {
                if(code == 0)
                {
                	// The username is read from the SDK only in the success branch, after login
                	// has completed.
                	CyveRelLog.i("CyverelSDK", "登陆成功"+CyveRelSDK.getInstance().getUsername());
                    //登陆成功                    
                    CyveRelSDK.getInstance().showBindingTip(CyveRelTestActivity.this); //登录成功后调用，执行弹出界面
                }
                else if(code == 48)
                {
                	CyveRelLog.i("CyverelSDK", "密码错误"); 
                    
                }
                else
                {
                	CyveRelLog.i("CyverelSDK", "未知错误"); 
                }
            }
            
            public void finishGuestBind()
            {
            	CyveRelLog.i("CyverelSDK", "游客绑定了"); 
            }
            
            public void finishChangeUserName(String newUserName)
            {
            	CyveRelLog.i("CyverelSDK", "修改用户名,新用户名为:"+newUserName); 
            }
            
            public void CloseViewCallBack()
            {
            	CyveRelLog.i("CyverelSDK", "关闭sdk界面"); 
            }
        });
		
		//设定是否登出后打开loginActivity
		CyveRelSDK.getInstance().setIsOpenLoginActivityWhenLogout(false);
		//设定是否在日志中显示SDK工作日志
		CyveRelSDK.getInstance().setIsShowLog(false);
		
		// Each button calls into the SDK singleton, passing this activity as the host for the UI
		// it opens.
		play=(Button)findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	CyveRelSDK.getInstance().openUserCenter(CyveRelTestActivity.this);
            }
        });
        
        reset=(Button)findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	CyveRelSDK.getInstance().resetAccount(CyveRelTestActivity.this);
            }
        });        
	}
    
}
