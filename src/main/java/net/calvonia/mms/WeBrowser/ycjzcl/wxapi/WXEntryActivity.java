/*
 * Receives WeChat SDK callbacks. onCreate builds an IWXAPI for wxAppID, registers it and passes
 * the launching intent to handleIntent with this activity as the handler, so the SDK calls back
 * onReq or onResp. Both callbacks only log and then finish the activity; onResp turns the response
 * code into a local number from 1 to 4.
 */
package net.calvonia.mms.WeBrowser.ycjzcl.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信 授权取消  成功错误码： -4 用户拒绝 -2 用户取消  0 成功
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    private IWXAPI api;
    String wxAppID = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("WEBROWSER", "WX:onCreate");
        api = WXAPIFactory.createWXAPI(this, wxAppID);
        api.registerApp(wxAppID);
        
        // Runs after the api is created and registered, and hands the intent's request or response
        // to onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
		 Log.d("WEBROWSER", "BaseReq:"+req.getType());
		 switch (req.getType()) {
	         case 3: // ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX
	        	 Log.d("WEBROWSER", "ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
	             break;
	         case 4: // ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX
	        	 Log.d("WEBROWSER", "ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
	             break;
	         default:
	             break;
	     }
		 // Finishes for every request type, including those matched only by the default branch.
		 this.finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WEBROWSER", "WX:onResp");
		int result;
        // Maps the response code to a number that is only logged, not returned; for example, a
        // user cancel logs "WX:2".
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
        	result = 1;
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
        	result = 2;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
        	result = 3;
            break;
        default:
        	// Any code other than the three above, such as a send failure, gives 4.
        	result = 4;
            break;
        }
        Log.d("WEBROWSER", "WX:"+result);
        this.finish();
	}
}
