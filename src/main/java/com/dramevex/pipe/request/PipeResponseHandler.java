/*
 * Reads the HTTP response on the request thread and posts its status code and body text to an
 * Android Handler. The Handler runs each plugin's preform in reverse order of addition, then calls
 * success for code 200 and error for any other code. The Handler takes the looper of the thread
 * that creates this object.
 */
package com.dramevex.pipe.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dramevex.pipe.plugin.PipePlugin;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

public class PipeResponseHandler {
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	/**
	 * The last param passed to sendCacheStr or sendResponseMessage; handleMessage reads it when
	 * the message is processed, not when it was sent.
	 */
	private PipeParam mHttpParam;
	private Handler handler = new Handler(){
		/**
		 * 在这里进行插件的postform，由于有缓存也会走到返回，这样子就能通过cachekey就行缓存
		 * 这里产生了一个问题得注意，因为是缓存，这里会返回多次的相应结果
		 */
		@Override
		public void handleMessage(Message msg) {
				for (int i = mHttpParam.getPlugins().size() - 1 ; i >= 0; i -- ){
					mHttpParam.getPlugins().get(i).preform(mHttpParam);
				}
				if(msg.what == 200){
					mHttpParam.getCallBack().success(msg.what, msg.obj);
				}else{
					mHttpParam.getCallBack().error(msg.what,msg.obj);
				}
		}
		
	};

	protected void sendMsg(int responseCode, Object responseBody) {
		Message msg = handler.obtainMessage();
		msg.what = responseCode;
		msg.obj = responseBody;
		handler.sendMessage(msg);
	}

	/**
	 * Only a non-empty cached string is replayed, always as code 200; a null or empty string sends
	 * nothing.
	 */
	public void sendCacheStr(PipeParam mHttpParam){
		if(!TextUtils.isEmpty(mHttpParam.getResponseStr())){
			this.mHttpParam = mHttpParam;
			sendMsg(200, mHttpParam.getResponseStr());;
		}
	}
	
	/**
	 * Any status other than 200 reaches error, for example 201, 204 or 404 with its body. With no
	 * response, or when reading the body fails, code 0 is sent, which also ends in error.
	 */
	public void sendResponseMessage(PipeParam mHttpParam) {
		HttpResponse response = mHttpParam.getResponse();
		this.mHttpParam = mHttpParam;
		if (response != null) {
			try {
				StatusLine status = mHttpParam.getResponse()
						.getStatusLine();
				String responseBody = null;
				// A response without a body, such as 204, passes null on.
				if (mHttpParam.getResponse().getEntity() != null) {
					responseBody = EntityUtils.toString(mHttpParam.getResponse()
							.getEntity(), "UTF-8");
				}
				mHttpParam.setResponseStr(responseBody);
				if (status.getStatusCode() >= 300) {
					sendMsg(status.getStatusCode(), responseBody);
				} else {
					sendMsg(status.getStatusCode(), responseBody);
				}
			} catch (ParseException e) {
				sendMsg(SUCCESS_MESSAGE, "请求连接异常");
			} catch (IOException e) {
				sendMsg(SUCCESS_MESSAGE, "IO异常");
			}
		} else {
			sendMsg(SUCCESS_MESSAGE, "请求连接异常");
		}
	}
	
	
}
