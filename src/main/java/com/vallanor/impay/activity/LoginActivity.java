/*
 * Runs the login screen: it checks the typed phone number and password, posts an RSA-encrypted
 * UserLogin request, and reacts to the replies on mHandlerUI. Every network reply except the
 * instruction reply passes through sendHandlerMessage, which delivers it one second late. A
 * successful LOGIN stores profile fields and sets the "isLogin" preference. It then starts three
 * chains: the agent/user WeChat queries, the instruction fetch and the public-notice fetch. Only
 * the GETPUBLICNOTICE reply opens FrontPageActivity. The SETTINGINFOS preferences are the state
 * shared by all steps; the gallery, history dialog and animated background fill and support the
 * form.
 */
package com.vallanor.impay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.adapter.GalleryAdapter;
import com.vallanor.impay.customkeyboard.KeyboardListener;
import com.vallanor.impay.customkeyboard.KeyboardUtil;
import com.vallanor.impay.data.AgentsWxStatus;
import com.vallanor.impay.data.UpdateInfo;
import com.vallanor.impay.data.UserWxStatus;
import com.vallanor.impay.protocol.GetUserInstruction2Response;
import com.vallanor.impay.protocol.NoticeResponse;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.RSAHelper;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.utils.TestAnimHodler;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.utils.UpdateHelper;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;
import com.jfpal.network.JFLog;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.simple.parser.ParseException;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemLongClickListener {

    ImageView mImgBg1, mImgBg2, mImgBg3;
    private Button btn_remember, btn_history, btn_login, btn_agree;
    public EditText et_phoneNumber, et_password;
    private SharedPreferences mSettings;
    private TextView tv_register,tv_protocol,tv_find_password;
    private LinearLayout container;
    /**
     * Rebuilt on each loadUserList call; the dialog's click handler indexes it, so its order must
     * match the array shown in the dialog.
     */
    private ArrayList<String> usrList = new ArrayList<String>();
    /**
     * Starts true and is set false the first time a history entry other than the first is picked,
     * clearing the password; no shown code sets it back to true.
     */
    private boolean isRemember = true;
    /**
     * The "isLogin" flag as it was at startup, read before create resets that preference to false.
     */
    private boolean isAlReadyLogin = false;
    /**
     * The BINDPHONENUM saved before this screen opened; LOGIN compares it with the typed number to
     * decide "quit_funtion".
     */
    private String olderPhoneNumber = "";
	/**
	 * May be null when reading it throws; setSd_no_pic, the gallery and the selection listener all
	 * check or index it, and its entries are written into the phone field.
	 */
	private String[] numberList;		//数据源
	private GalleryAdapter galleryAdapter;
	private Gallery gallery_head;
	/**
	 * Time of the last back press that showed the exit toast; 0 makes sure the first press only
	 * shows the toast.
	 */
	private long exitTime = 0;
	private ImageView iv_sd_no_pic;
	
	/**
	 * Message ids routed to mHandlerUI; the instruction reply uses the literal 265, which differs
	 * from all of these.
	 */
	private final int LOGIN = 530;
	private final int USERINFOQUERY = 529;
	private final int QUERYAGENTSTATUES = 528;

	private final int QUERYUSERWXBANDSTATUES = 527;
	
	private final int GETPUBLICNOTICE = 526;
	/**
	 * Message id for the background animation on mHandler; it is kept separate from the mHandlerUI
	 * ids.
	 */
	public static final int BG = -38755;
    
    
    
	/**
	 * Last reply taken from a message; each mHandlerUI case overwrites it before reading it.
	 */
	private IpayXMLData mEXMLData = null;
	
    /**
     * Bound to the looper of the thread that creates the activity; BG passes this handler into
     * TestAnimHodler.anim, which receives it for driving the animation.
     */
    Handler mHandler = new Handler(Looper.myLooper()) {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BG:
                    try {
                    	TestAnimHodler.anim(mHandler, mImgBg1, mImgBg2, mImgBg3);
                    } catch( OutOfMemoryError e) {
                    	// On OutOfMemoryError the three-image animation is dropped: the layer
                    	// types are switched and only login_bg2 is shown, fully opaque, in the
                    	// first view.
                    	onDestoryImage();
                    	mImgBg1.setImageBitmap(TestAnimHodler.readBitMap(LoginActivity.this,
                    			R.drawable.login_bg2));
                    	mImgBg1.setAlpha(1.0f);
                    }
                    
                    break;

                default:
                    break;
            }
        }
        
    };
    
    
    /**
     * Resets the stored "isLogin" to false after remembering it, so queryAgentsStatues and
     * queryUserWxBandStatues send nothing until a new LOGIN reply sets it true again. A failure
     * reading the saved number list leaves numberList null, which initView and setSd_no_pic handle
     * by hiding the gallery.
     */
    @Override
    public void create(Bundle savedInstanceState) {
        setContentView(R.layout.login);
        ((JfpalApplication)getApplication()).addClass(this.getClass());
        mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
        isAlReadyLogin = mSettings.getBoolean("isLogin", false);
        olderPhoneNumber = mSettings.getString("BINDPHONENUM", "");
        mSettings.edit().putBoolean("isLogin", false).commit();
        try {
			numberList = ToolsUtil.getFileNumByPath();
		} catch (Exception e) {
			numberList = null;
		}
        this.initView();
        upDateClient();
    }
    

    /**
     * Passes the UpdateInfo extra, possibly null, from the launching intent to UpdateHelper;
     * GETPUBLICNOTICE forwards the same extra to FrontPageActivity.
     */
    private void upDateClient(){
    	UpdateInfo info = (UpdateInfo) this.getIntent().getSerializableExtra("updateInfo");
		//检测版本更新
    	UpdateHelper up = new UpdateHelper();
    	up.upDateClient(this, info);
    }
    
    
    /**
     * Builds the form and wires every listener to this activity. The phone field first gets
     * BINDPHONENUM, and then setSd_no_pic may replace it with a gallery entry.
     */
    @SuppressWarnings("deprecation")
    private void initView() {
    	mImgBg2 = (ImageView) findViewById(R.id.zoomImgs);
    	mImgBg1 = (ImageView) findViewById(R.id.imgView);
    	mImgBg3 = (ImageView) findViewById(R.id.view1);
    	mImgBg1.setImageBitmap(TestAnimHodler.readBitMap(this, R.drawable.login_bg1));
    	mImgBg2.setImageBitmap(TestAnimHodler.readBitMap(this, R.drawable.login_bg2));
    	mImgBg3.setImageBitmap(TestAnimHodler.readBitMap(this, R.drawable.login_bg3));
    	// The first BG message starts the background animation once the three bitmaps are set.
    	mHandler.sendEmptyMessage(BG);
        /** 选择历史帐号头像*/
    	gallery_head = (Gallery) findViewById(R.id.gallery_head);
    	//设置Item选择事件
    	gallery_head.setOnItemSelectedListener(this);
    	gallery_head.setOnItemLongClickListener(this);
		// The adapter is always created but attached only when numberList is non-null; with a null
		// list setSd_no_pic hides the gallery anyway.
		galleryAdapter = new GalleryAdapter(this, numberList);
		if (numberList != null) {
			gallery_head.setAdapter(galleryAdapter);
		}
		iv_sd_no_pic = (ImageView)findViewById(R.id.iv_sd_no_pic);
    	
        // 登陆输入框
        this.et_phoneNumber = (EditText) findViewById(R.id.et_phonenum);
        this.et_phoneNumber.setText(mSettings.getString("BINDPHONENUM", ""));
        this.et_phoneNumber.setSelection(this.et_phoneNumber.getText().length());
        this.et_password = (EditText) findViewById(R.id.et_pwd);
        
        // 安全键盘
        KeyboardUtil keyboard = new KeyboardUtil(this, et_password, new KeyboardListener() {
            // Closing the secure keyboard logs in directly; the password argument is ignored
            // because doLogin reads et_password. For that reason doLogin must check isAgree itself
            // and not rely on the button being disabled.
            @Override
            public void onKeyboardCancel(String password) {
                doLogin();
            }
        });
        
        //找回密码
        tv_find_password = (TextView)findViewById(R.id.tv_find_password);
        tv_find_password.setOnClickListener(this);
        
        // 记住密码选项
        this.btn_remember = (Button) findViewById(R.id.btn_remember);
        this.btn_remember.setOnClickListener(this);

        // 注册
        this.tv_register = (TextView) findViewById(R.id.tv_register);
        this.tv_register.setOnClickListener(this);

        // 历史帐号列表
        this.btn_history = (Button) findViewById(R.id.btn_history_account);
        this.btn_history.setOnClickListener(this);

        // 登陆
        this.btn_login = (Button) findViewById(R.id.btn_login);
        this.btn_login.setOnClickListener(this);
        
      //同意按钮
        btn_agree = (Button)findViewById(R.id.btn_agree);
        btn_agree.setOnClickListener(this);
        
        //用户协议
        tv_protocol = (TextView)findViewById(R.id.tv_protocol);
        tv_protocol.setOnClickListener(this);
        
        // Agreement starts accepted, matching the field's default, so login is enabled on first
        // display.
        btn_agree.setBackgroundResource(R.drawable.icon_auth_success);
        isAgree = true;
        btn_login.setEnabled(true);
        
        setSd_no_pic();
    }
    
    /**
     * Picks which saved number to pre-select. If member1 is set, the gallery selects the entry
     * equal to it, and the last match wins on duplicates; with no match nothing changes. Without
     * member1 the last entry is chosen. With a null or empty list the placeholder image replaces
     * the gallery.
     */
    private void setSd_no_pic() {
    	if (numberList != null && numberList.length != 0) {
    		if (!mSettings.getString("member1", "").equals("")) {
    			for (int i =0; i< numberList.length; i++) {
    	    		if (numberList[i].equals(
    	    				mSettings.getString("member1", ""))) {
    	    			gallery_head.setSelection(i);
    	    			et_phoneNumber.setText(numberList[i]);
    	    		}
    			}
    		} else {
    			// Example: with three entries and no member1, index 2 is selected and its number
    			// fills the phone field.
    			gallery_head.setSelection(numberList.length-1);
    			et_phoneNumber.setText(numberList[numberList.length-1]);
    		}
    	} else {
    		iv_sd_no_pic.setVisibility(View.VISIBLE);
    		gallery_head.setVisibility(View.GONE);
    	}
	}

	/**
	 * Called on OutOfMemoryError and on pause; it only changes the layer type of the three
	 * background views.
	 */
	void onDestoryImage() {
    	mImgBg1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    	mImgBg2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    	mImgBg3.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
	
    /**
     * 加载历史账号选择列表
     */
    void loadUserList() {
        // Collects member1 to member5 in order and skips blanks. For example, with only member1
        // and member3 set the dialog shows two rows, and index 1 maps to member3. No dialog
        // appears when all five are blank.
        this.usrList.clear();
        if (!StringUtil.isBlank(mSettings.getString("member1", ""))) {
            this.usrList.add(mSettings.getString("member1", ""));
        }
        if (!StringUtil.isBlank(mSettings.getString("member2", ""))) {
            this.usrList.add(mSettings.getString("member2", ""));
        }
        if (!StringUtil.isBlank(mSettings.getString("member3", ""))) {
            this.usrList.add(mSettings.getString("member3", ""));
        }
        if (!StringUtil.isBlank(mSettings.getString("member4", ""))) {
            this.usrList.add(mSettings.getString("member4", ""));
        }
        if (!StringUtil.isBlank(mSettings.getString("member5", ""))) {
            this.usrList.add(mSettings.getString("member5", ""));
        }

        String[] usrArr = new String[this.usrList.size()];
        for (int i = 0; i < this.usrList.size(); i++) {
            usrArr[i] = this.usrList.get(i);
        }

        if (usrArr.length !=0) {
        	new AlertDialog.Builder(this)
            .setTitle(R.string.msg_please_choose).setIcon(android.R.drawable.ic_dialog_info)
            .setItems(usrArr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Row 0 keeps the typed password; any other row clears it once, while
                    // isRemember is still true.
                    if (which != 0 && isRemember) {
                        isRemember = false;
                        et_password.setText("");
                    }
                    et_phoneNumber.setText(usrList.get(which));

                    dialog.dismiss();
                }
            }).show();
        }
    }
	
	/** 删除头像功能 */
	public void deleteHeadPortraits(String accountNumber) {
		// Marks the "USERMUGSHOT" flag keyed by the current BINDPHONENUM, which need not be the
		// account being deleted, and then reloads the list.
		ToolsUtil.deleteImg(accountNumber);
		mSettings.edit().putBoolean("USERMUGSHOT"+ mSettings
				.getString("BINDPHONENUM", ""), true).commit();
		// If the reload throws, numberList keeps its previous entries and the new adapter is built
		// from them.
		try {
			numberList = ToolsUtil.getFileNumByPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Replaces the adapter unconditionally, unlike initView, which skips it for a null list.
		galleryAdapter = new GalleryAdapter(context, numberList);
		gallery_head.setAdapter(galleryAdapter);
	}

    /**
     * 保存最新历史账号
     */
    void savaUserList() {
    		// Calls saveImg with BINDPHONENUM (a single space when unset) and then stores the
    		// typed number as member1; member2 to member5 are not written here.
    		ToolsUtil.saveImg(mSettings.getString("BINDPHONENUM", " "), " ",false);
    	mSettings.edit().putString("member1", this.et_phoneNumber.getText().toString()).commit();
    }
    
    /**
     * Runs only while the agreement is accepted. The checks run in order: empty number, fewer than
     * 11 characters, first digit not "1", empty password. Each failure shows its toast and stops.
     * Example: "1234567890" has 10 characters and fails on length before the leading-digit check.
     * BINDPHONENUM is saved before the request is sent.
     */
    public void doLogin() {
    	if(!isAgree){
    		return;
    	}
        if (this.et_phoneNumber.getText().toString().length() == 0) {
            toast(MessageFormat.format(this.getResources().getString(R.string.hint_sth_is_null),
                    getResources().getString(R.string.hint_phone_number)));
        } else if (this.et_phoneNumber.getText().toString().length() < 11) {
            toast(R.string.hint_phone_number_length_error);
        } else if (!("1").equals(this.et_phoneNumber.getText().toString().substring(0, 1))) {
			toast(R.string.hint_phone_number_error);
        } else if (this.et_password.getText().toString().length() == 0) {
            toast(MessageFormat.format(this.getResources().getString(R.string.hint_sth_is_null),
                    getResources().getString(R.string.hint_password)));
        } else {
        	mSettings.edit().putString("BINDPHONENUM", this.et_phoneNumber.getText().toString()).commit();
            getUserLogin();
            
        }
    }
    
    /**
     * 用户登录
     */
    private void getUserLogin() {
    	
        // The password is encrypted with the trimmed number as the second input, so both fields
        // must be filled before this runs.
        JMap j = new JMap();
        j.putValues("application", "UserLogin");
        j.putValues("mobileNo", et_phoneNumber.getText().toString().trim());
        String enpwd = new RSAHelper().getPwdEncipher(this.et_password.getText().toString().trim(),
                this.et_phoneNumber.getText().toString().trim());

        j.putValues("password", enpwd);

        showLoadDialog(R.string.msg_wait_to_login, true);
        // A success is routed to LOGIN after the one-second delay; the load dialog stays up,
        // because the LOGIN branch does not cancel it.
        JFRequest.post(this, j.list, new ResListener() {

            @Override
            public void onSucceed(IpayXMLData mEXMLData) {
                sendHandlerMessage(LOGIN, mEXMLData);

            }

            @Override
            public void onError(String rCode, String rMsg) {
                // A non-null empty code shows the server message, if any. A null or non-empty code
                // shows the generic no-response toast. The dialog is closed in both cases.
                if (rCode != null && (rCode.equals("") || rCode.length() <= 0)){
                  if(rMsg.length() > 0)
                    toast(rMsg);
                } else {
                       toast(R.string.msg_error_net_no_response);
                }
                cancleLoadDialog();
            }
        });
    }
    
    /** 获取公共消息GetPublicNotice*/
    private void onGetPublicNotice(){
    	
    	JMap j = new JMap();
    	j.putValues("application", "GetPublicNotice");
    	// The per-account key "notice_code"+number is reset to "0" by LOGIN when it is blank or
    	// "1.0.0", and "0" is also used when it is absent.
    	j.putValues("noticeCode", mSettings.getString("notice_code"
    			+ mSettings.getString("BINDPHONENUM", ""), "0"));
    	
    	
    	JFRequest.post(this, j.list, new ResListener() {
    		
    		@Override
    		public void onSucceed(IpayXMLData mEXMLData) {
    			LogUtil.printError("==GetPublicNotice====", mEXMLData.getJSONData().toString() + "yijie");
    			// notice_data is committed before the message is sent, because GETPUBLICNOTICE
    			// reads it back from preferences, not from the message.
    			mSettings.edit().putString("notice_data", mEXMLData.getJSONData()).commit();
    			sendHandlerMessage(GETPUBLICNOTICE, mEXMLData);
    			
    		}
    		
    		@Override
    		public void onError(String rCode, String rMsg) {
                JFLog.e("GetPublicNotice获取公共消息错误%s\n%s", rCode, rMsg);
    			// The login goes on without notices; an earlier reply is not saved again.
    			mSettings.edit().remove("notice_data").commit();
    			sendHandlerMessage(GETPUBLICNOTICE, null);
    		}
    	});
    }
    
	/**
	 * 查询用户信息
	 * */
	private void getUserInfoQuery() {
		// Opens the find-password flow: USERINFOQUERY reads the auth flag and starts
		// FindPasswordActivity; errors go to the activity's own onError.
		showLoadDialog(R.string.msg_wait_to_query, false);
		JMap j = new JMap();
		j.putValues("application", "UserInfoQuery");
		j.putValues("mobileNo", et_phoneNumber.getText().toString().trim());

		JFRequest.post(this, j.list, new ResListener() {
			@Override
			public void onSucceed(IpayXMLData mEXMLData) {
				sendHandlerMessage(USERINFOQUERY, mEXMLData);
			}
			@Override
			public void onError(String rCode, String rMsg) {
				LoginActivity.this.onError(null, rCode, rMsg);
			}
		});
	}

	/**
	 * 查询代理商微信绑定状态
	 * */
	private void queryAgentsStatues() {
		// Sends nothing unless LOGIN has set "isLogin" true. Its success leads to
		// queryUserWxBandStatues, so an error here also skips the user query and leaves both
		// stored codes unchanged.
		if (mSettings.getBoolean("isLogin", false)) {
			JMap j = new JMap();
			j.putValues("application", "WXBundStatus");
			j.putValues("mobileNo", mSettings.getString("BINDPHONENUM", ""));
			j.putValues("cId", "00");

			JFRequest.post(this, j.list, new ResListener() {
				@Override
				public void onSucceed(IpayXMLData mEXMLData) {
					sendHandlerMessage(QUERYAGENTSTATUES, mEXMLData);
				}
				@Override
				public void onError(String rCode, String rMsg) {
				}
			});
		}
	}

	/**
	 * Started only from the QUERYAGENTSTATUES branch; errors are ignored, so "wx_user_code" keeps
	 * its earlier value.
	 */
	private void queryUserWxBandStatues() {
		if (mSettings.getBoolean("isLogin", false)) {
			JMap j = new JMap();
			j.putValues("application", "WXShowinfoWechatUser");
			j.putValues("mobileNo", mSettings.getString("BINDPHONENUM", ""));
			j.putValues("agentId", "kaidianbao_pay");
			JFRequest.post(this, j.list, new ResListener() {
				@Override
				public void onSucceed(IpayXMLData mEXMLData) {
					sendHandlerMessage(QUERYUSERWXBANDSTATUES, mEXMLData);
				}
				@Override
				public void onError(String rCode, String rMsg) {

				}
			});
		}
	}
	/**
	 * 获取交易说明
	 * */
	private void onGetUserInstruction2() {

		if (StringUtils.isBlank(mSettings.getString("introduce_code", ""))) {
			mSettings.edit().putString("introduce_code", "0.0.0.0").commit();
		}
		JMap j = new JMap();
		j.putValues("application", "GetUserInstruction2");
		j.putValues("mobileNo", "");
		j.putValues("instrVersion", "0.0.0.0");

		JFRequest.post(this, j.list, new ResListener() {

			@Override
			public void onSucceed(IpayXMLData mEXMLData) {

				// Unlike the other replies, this one is sent without sendHandlerMessage's
				// one-second delay.
				Message msg = mHandlerUI.obtainMessage();
				msg.obj = mEXMLData;
				msg.what = 265;
				mHandlerUI.sendMessage(msg);

			}

			@Override
			public void onError(String rCode, String rMsg) {

			}
		});
	}
	/**
	 * Runs every reply on the creating thread's looper. LOGIN starts the follow-up requests,
	 * QUERYAGENTSTATUES chains to the user WeChat query, and GETPUBLICNOTICE leaves the screen.
	 */
	Handler mHandlerUI = new Handler(Looper.myLooper()){

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOGIN:
				mEXMLData = (IpayXMLData) msg.obj;
				
				// "quit_funtion" is true only if a session was flagged as logged in at startup and
				// the typed number differs from the number saved then. Example: saved number A
				// with isLogin true, user now logs in as B, so it is true; a fresh start, or
				// logging in as A again, gives false.
				if (isAlReadyLogin && !(et_phoneNumber.getText().toString().equals(olderPhoneNumber))) {
						mSettings.edit().putBoolean("quit_funtion", true).commit(); // 账号不同重新加载功能
					} else {
						mSettings.edit().putBoolean("quit_funtion", false).commit();
					}
				mSettings.edit()
				.putString("authFlag", mEXMLData.getFlag())
				.putString("realName", mEXMLData.getRealName())
				.putString("usrIdentity", mEXMLData.getIdentity())
				.putString("usrType", mEXMLData.getType())
				.putString("token", mEXMLData.getToken())
				.putString("usrEmail", mEXMLData.getEmail()).commit();
				
				// A blank or "1.0.0" notice code becomes "0" before onGetPublicNotice reads it for
				// the request.
				if (StringUtils.isBlank(mSettings.getString("notice_code"
						+ et_phoneNumber.getText().toString(), ""))
						|| "1.0.0".equals(mSettings.getString("notice_code"
								+ et_phoneNumber.getText().toString(), ""))) {
					mSettings.edit().putString("notice_code"+ et_phoneNumber.getText().toString(), "0").commit();
				}
				// Must be committed before queryAgentsStatues, which returns without sending
				// unless this flag is true.
				mSettings.edit().putBoolean("isLogin", true).commit();

				// 记录历史记录
				savaUserList();

				queryAgentsStatues();
				mSettings.edit().putBoolean("isLogin", true).commit();

				mSettings.edit().putBoolean("needFlush", true).commit();
				// Both requests go out together; the notice reply later closes the screen whether
				// it succeeds or fails.
				onGetUserInstruction2();
				onGetPublicNotice();
				break;
			case USERINFOQUERY:
				cancleLoadDialog();
				mEXMLData = (IpayXMLData) msg.obj;
				String uData = mEXMLData.getJSONData();
				LogUtil.printInfo("UserInfoQuery->>返回用户信息数据："+uData);
				QueryUserInfoResponse response = new QueryUserInfoResponse();
				String flag = "";
				try {
					response.parseResponse(uData);
					String resultCode = response.getResultCode();
					// flag stays empty unless the result code is "0000"; FindPasswordActivity
					// opens either way, but not when parsing throws, which shows a data error.
					if(resultCode.equals("0000")){
						flag = response.getUserInfo().getAuthFlag();
					}
					Intent it = new Intent(LoginActivity.this,FindPasswordActivity.class);
					it.putExtra("authFlag", flag);
					startActivity(it);
					cancleLoadDialog();
				} catch (ParseException e1) {
					e1.printStackTrace();
					toast(R.string.facepay_text_data_error);
				}
				break;
			case QUERYAGENTSTATUES:
				mEXMLData = (IpayXMLData) msg.obj;
				LogUtil.printError("WXBundStatus数据返回成功:" + mEXMLData.getJSONData());
				AgentsWxStatus agentsWxStatus = null;
				try {
					agentsWxStatus = JsonAdapter.getBaseBean(
							mEXMLData.getJSONData(), AgentsWxStatus.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// wx_agents_code becomes "0" and qrcode_url is stored only for code "WO37"; any
				// other code, or an unreadable reply, stores "1". The user WeChat query follows in
				// both cases.
				if (agentsWxStatus != null && "WO37".equals(agentsWxStatus.getCode())) {
					mSettings.edit().putString("wx_agents_code", "0").commit();
					mSettings.edit().putString("qrcode_url", agentsWxStatus.getResult()).commit();
					LogUtil.printError("WXBundStatus数据返回成功二维码地址:" + agentsWxStatus.getResult());
				} else{
					mSettings.edit().putString("wx_agents_code", "1").commit();
				}
				//查询代理商状态成功保存数据
				queryUserWxBandStatues();
				break;
				case QUERYUSERWXBANDSTATUES:
					mEXMLData = (IpayXMLData) msg.obj;
					LogUtil.printError("WXShowinfoWechatUser数据返回成功:" + mEXMLData.getJSONData());
					UserWxStatus userWxStatus = null;
				try {
					userWxStatus = JsonAdapter.getBaseBean(
							mEXMLData.getJSONData(), UserWxStatus.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// wx_user_code is "0" only for code "0000", otherwise (or for an unreadable reply) "1".
				if (userWxStatus != null && "0000".equals(userWxStatus.getCode())) {
					mSettings.edit().putString("wx_user_code", "0").commit();
				} else{
					mSettings.edit().putString("wx_user_code", "1").commit();
				}
				break;
			// Only this branch opens FrontPageActivity and finishes the screen; a failed
			// GetPublicNotice sends it too, after removing notice_data. It reads notice_data from
			// preferences, which the success callback commits before sending this message.
			case GETPUBLICNOTICE:
			    NoticeResponse response2 = new NoticeResponse();
			    response2.savaPublicNotice(mSettings, et_phoneNumber.getText().toString(),mSettings.getString("notice_data", ""));
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, FrontPageActivity.class);
                // The update info is forwarded only when the launching intent carried it.
                if(getIntent().getSerializableExtra("updateInfo") != null)
                intent.putExtra("updateInfo",LoginActivity.this.getIntent().getSerializableExtra("updateInfo"));
                intent.putExtra("isLogin", true);
                LoginActivity.this.thisFinish(intent);
				break;
			// Saves the instruction reply into preferences; a parsing exception is only printed.
			// The case then runs into default, which just breaks.
			case 265: {

				mEXMLData = (IpayXMLData) msg.obj;
				try {
					if (mEXMLData != null) {
						new GetUserInstruction2Response().saveUserInstrotion(
								mEXMLData, mSettings);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			default:
				break;
			}

		}
	};
	


    /**
     * Every message sent here arrives on mHandlerUI one second later, carrying the reply, or null
     * for a failed notice request.
     */
    private void sendHandlerMessage(int msgid, IpayXMLData mEXMLData) {
        Message msg = mHandlerUI.obtainMessage();
        msg.obj = mEXMLData;
        msg.what = msgid;
		mHandlerUI.sendMessageDelayed(msg, 1000);
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// Picking a gallery entry writes that number into the phone field and tells the adapter
		// which item to highlight.
		et_phoneNumber.setText(numberList[position]);
		galleryAdapter.setSelectItem(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	// === 删除头像功能 ===
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Deletion happens only on the positive button; the position is captured when the dialog
		// opens, so it indexes numberList as it was at that moment.
		new AlertDialog.Builder(this).setTitle(R.string.hint_info)
				.setIcon(R.drawable.icon).setMessage("确认删除该头像")
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteHeadPortraits(numberList[position]);
					}
				}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).show();
		// Returns false, so the long click is not reported as consumed.
		return false;
	}
	/**
	 * Checked by doLogin and toggled by the agreement button; while false, the login button is
	 * disabled and shown grey.
	 */
	private boolean isAgree = true;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_history_account) {
            loadUserList();
        } else if(v.getId() == R.id.tv_find_password){
        	getUserInfoQuery();
        } else if (v.getId() == R.id.tv_register) {
            Intent it = new Intent(this,RegisterMainActivity.class);
            startActivity(it);
        } else if (v.getId() == R.id.btn_login) {
            doLogin();
        }else if(v.getId() == R.id.btn_agree){
        	if(!isAgree){
        		isAgree = true;
        		btn_agree.setBackgroundResource(R.drawable.icon_auth_success);
        		btn_login.setEnabled(true);
        		btn_login.setBackgroundResource(R.drawable.loginbtnbg);
        	}else{		
        		isAgree = false;
        		btn_agree.setBackgroundResource(R.drawable.icon_auth_success_a);
        		btn_login.setBackgroundResource(R.drawable.selector_gray_btn);
        		btn_login.setEnabled(false);
        	}
        }else if(v.getId() == R.id.tv_protocol){
        	Intent it = new Intent(this,RegisterProtocolActivity.class);
        	it.putExtra("title", R.string.title_protocol);
        	startActivity(it);
        }
    }

    /**
     * 清楚界面
     */
    private void clearViews() {
        // Drops any views held in container and asks the runtime for a garbage collection.
        if (this.container != null) {
            this.container.removeAllViews();
        }
        this.container = null;
        System.gc();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Each pause switches the background views' layer type through onDestoryImage.
        onDestoryImage();
    }
    
    @Override
    protected void onDestroy() {
        clearViews();
        System.gc();
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 实现按两次返回键退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a first press at time t stores t; a second press at t+1500 ms is within
            // 2000 ms, so the app marks "needFlush" and the mugshot flag for BINDPHONENUM, then
            // finishes and exits the process. A press at t+2500 ms only shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.text_confirm_exit, Toast.LENGTH_LONG)
                        .show();
                exitTime = System.currentTimeMillis();
            } else {
                 mSettings.edit().putBoolean("needFlush", true).commit();
                 mSettings.edit().putBoolean("USERMUGSHOT"+ mSettings.getString("BINDPHONENUM", ""), true).commit();
                LoginActivity.this.finish();
                System.exit(0);
            }
            // super.onKeyDown is never called, so the default handling for back and for every
            // other key does not run from here.
            return false;
        }
        return false;
    }

}
