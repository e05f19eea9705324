/*
 * Shows a local text file as a full-screen paged reader. onCreate builds two screen-sized bitmaps,
 * the page and scroll widgets, and a hidden settings overlay. A worker thread then finds the file
 * encoding and posts code 1, so the book is opened and drawn on the UI thread. Every later page
 * action goes through myHandler as a message code: 1 open, 2 next, 3 previous, 4 show settings, 5
 * redraw, 6 jump. Taps, flings and settings buttons produce those codes, and the buttons also save
 * their values to AppConfig.
 */
package com.vellatix.xsreader.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatix.xsreader.R;
import com.vellatix.xsreader.app.AppConfig;
import com.vellatix.xsreader.app.AppManager;
import com.vellatix.xsreader.app.widget.LocalFilePageWidget;
import com.vellatix.xsreader.app.widget.PageScrollWidget;
import com.vellatix.xsreader.bean.ReadHistory;
import com.vellatix.xsreader.common.DetectEncoding;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * The activity is its own gesture listener: mGestureDetector is built with this, and onTouchEvent
 * passes every touch to it.
 */
public class BookReadLocalFileActivity extends BaseActivity implements GestureDetector.OnGestureListener {

	private Context mContext = null;
	private LocalFilePageWidget localFilePageWidget = null;
	/**
	 * Both bitmaps are the size of the display. The current page and the next page are drawn into
	 * them through the matching canvases and handed to pageScrollWidget.
	 */
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private Canvas mCurPageCanvas, mNextPageCanvas;
	private PageScrollWidget pageScrollWidget = null;
	private GestureDetector mGestureDetector;
	/**
	 * Brightness runs from 0 to 255. A value of 0 means it has not been read yet, so the first
	 * getBrightness call loads the system setting.
	 */
	private int Brightness = 0;
	private RelativeLayout relativeLayout;
	// 页面的宽度和高度
	private int width, height;
	// 文件的相关信息
	private String filepath, filename, fileEncode;

	// 设置菜单
	private RelativeLayout settingMenuLayout;
	private TextView tv_read_set_fontsize;
	private TextView tv_read_set_fontpadding;
	private TextView tv_read_set_light;
	private SeekBar sk_reading;
	private TextView tv_reading;
	private TextView tv_read_set_style;
	private ImageButton imgbt_read_set_styleA;
	private ImageButton imgbt_read_set_styleB;
	private Button bt_back;
	private Button bt_quit;

	/**
	 * Created in initUI before the worker thread in onCreate can post to it. handleMessage runs
	 * every page operation on the UI thread, keyed by msg.what.
	 */
	private Handler myHandler = null;

	// 阅读记录信息
	private ReadHistory readhistory = null;

	/**
	 * Dragging only updates the percentage label; the actual jump happens on release through code
	 * 6.
	 */
	private SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Code 6 reads sk_reading's progress back as a buffer position.
			Message msg = new Message();
			msg.what = 6;
			myHandler.sendMessage(msg);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress as a percentage of max, clamped to 0..100 and then rounded half-up to two
			// decimals. For example, 1234 of 5000 gives 24.68.
			float progressValue = ((float) progress / (float) seekBar.getMax()) * 100.0f;
			if (progressValue < 0.0f) {
				progressValue = 0.0f;
			} else if (progressValue > 100.0f) {
				progressValue = 100.0f;
			}
			BigDecimal bd = new BigDecimal(progressValue);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			progressValue = bd.floatValue();
			tv_reading.setText(getString(R.string.read_setting_t08)
					+ progressValue + "%");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.book_read_local_file_activity);

		// These three calls depend on their order. initUI finds relativeLayout and creates the
		// widgets and handler. initSetting adds the overlay to relativeLayout and looks up its
		// views. initListenerSetting attaches listeners to those views.
		initUI();
		initSetting();
		initListenerSetting();

		mGestureDetector = new GestureDetector(this, this);

		// 获取文件编码
		new Thread() {
			public void run() {
				GetFileEncode();
				// 发送消息，打开文件并绘制首页
				Message msg = new Message();
				msg.what = 1;
				myHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private void initUI() {
		mContext = this;
		Bundle bunde = this.getIntent().getExtras();
		if (bunde != null) {
			filepath = bunde.getString("filepath");
			filename = bunde.getString("filename");
		}

		// The history is keyed by filepath. Case 1 and GetFileEncode check it for null before use.
		readhistory = new ReadHistory().GetItem(mContext, filepath);

		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;

		mCurPageBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		mNextPageBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// eraseColor(0) clears both bitmaps to fully transparent before anything is drawn.
		mCurPageBitmap.eraseColor(0);
		mNextPageBitmap.eraseColor(0);

		mCurPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);

		relativeLayout = (RelativeLayout) findViewById(R.id.viewrl);

		// The page widget lays out and draws the text into canvases. Only the scroll widget is
		// added as a view, and it displays the bitmaps.
		localFilePageWidget = new LocalFilePageWidget(mContext, filepath,
				filename, width, height);
		pageScrollWidget = new PageScrollWidget(mContext, width, height);
		relativeLayout.addView(pageScrollWidget);

		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The encoding must be set before openbook. Saved styles are applied before the
				// first draw. When the history has a positive offset, begin and end are both set
				// to it so the first page starts there; offset 0 keeps the widget's own start.
				case 1:
					localFilePageWidget.m_strCharsetName = fileEncode;
					// 阅读参数的初始化
					initDefaultReadStyle();
					if (readhistory != null) {
						if (readhistory.getBufBegin() > 0) {
							localFilePageWidget.m_mbBufBegin = readhistory
									.getBufBegin();
							localFilePageWidget.m_mbBufEnd = readhistory
									.getBufBegin();
						}
					}
					try {
						localFilePageWidget.openbook();
						localFilePageWidget.draw(mCurPageCanvas);
					} catch (Exception e) {
						e.printStackTrace();
						// The file is gone or unreadable: say so and go back to the book bag.
						Toast.makeText(mContext, R.string.read_openfail, Toast.LENGTH_SHORT).show();
						backBookBagActivity();
						BookReadLocalFileActivity.this.onBackPressed();
					}
					// There is no turn here, so no next bitmap is passed; invalidate shows the
					// first page.
					pageScrollWidget.setBitmaps(mCurPageBitmap,
							null);
					pageScrollWidget.invalidate();
					break;
				case 2:
					// 点击了下一页
					if (!hiddenSetting()) {
						// 如果文件已经阅读完毕
						if (localFilePageWidget.IsReadOver()) {
							// 提示文件阅读完毕
							initReadOver();
						} else {
							try {
								// The current page is drawn before advancing and the new page
								// after, so the turn animation has both images. The new begin,
								// end, progress and encoding are then saved to history.
								localFilePageWidget.draw(mCurPageCanvas);
								localFilePageWidget.nextPage();
								localFilePageWidget.draw(mNextPageCanvas);
								pageScrollWidget.setBitmaps(mCurPageBitmap,
										mNextPageBitmap);
								pageScrollWidget.doTouchEvent(true);

								// 保存当前的阅读历史记录
								readhistory
										.saveLocal(
												mContext,
												filepath,
												filename,
												localFilePageWidget.m_mbBufBegin,
												localFilePageWidget.m_mbBufEnd,
												localFilePageWidget
														.getProgress(),
												fileEncode);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
				// Mirrors case 2 with prePage and a backward animation. Reading history is not
				// saved on backward turns.
				case 3:
					// 点击了上一页
					if (!hiddenSetting()) {
						try {
							localFilePageWidget.draw(mCurPageCanvas);
							localFilePageWidget.prePage();
							localFilePageWidget.draw(mNextPageCanvas);
							pageScrollWidget.setBitmaps(mCurPageBitmap,
									mNextPageBitmap);
							pageScrollWidget.doTouchEvent(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 4:
					// 弹出设置菜单
					// 初始化系统设置的值
					initSettigValue();
					settingMenuLayout.setVisibility(View.VISIBLE);
					break;
				// Refreshes the overlay labels and redraws the current page with the new settings,
				// without moving in the text.
				case 5:
					initSettigValue();
					// 页面重绘
					localFilePageWidget.draw(mCurPageCanvas);
					pageScrollWidget.setBitmaps(mCurPageBitmap,
							null);
					pageScrollWidget.invalidate();
					break;
				// initSettigValue sets the seek max to m_mbBufLen, so progress is a buffer offset.
				// It is stored as the end, nextPage lays out from there, and only the resulting
				// page is shown.
				case 6:
					// 跳转到设定的位置
					localFilePageWidget.m_mbBufEnd = sk_reading.getProgress();
					localFilePageWidget.draw(mCurPageCanvas);
					try {
						localFilePageWidget.nextPage();
					} catch (IOException e) {
						e.printStackTrace();
					}
					localFilePageWidget.draw(mNextPageCanvas);
					pageScrollWidget.setBitmaps(mNextPageBitmap,
							null);
					pageScrollWidget.invalidate();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	protected void initSetting() {
		// The overlay is inserted at index 1, above pageScrollWidget, anchored to the bottom, and
		// starts GONE. Its children can be found with findViewById because it is now part of the
		// content view.
		settingMenuLayout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.read_setting, null);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayout.addView(settingMenuLayout, 1, lp1);
		settingMenuLayout.setVisibility(View.GONE);

		tv_read_set_fontsize = (TextView) findViewById(R.id.tv_read_set_fontsize);
		tv_read_set_fontpadding = (TextView) findViewById(R.id.tv_read_set_fontpadding);
		tv_read_set_light = (TextView) findViewById(R.id.tv_read_set_light);
		sk_reading = (SeekBar) findViewById(R.id.sk_reading);
		tv_reading = (TextView) findViewById(R.id.tv_reading);
		tv_read_set_style = (TextView) findViewById(R.id.tv_read_set_style);

		bt_back = (Button) findViewById(R.id.bt_back);
		bt_quit = (Button) findViewById(R.id.bt_quit);
	}

	/**
	 * Each button reads the current value, steps it by a fixed amount, clamps it, applies it, and
	 * posts a redraw. It then saves the value as a string under the key that initDefaultReadStyle
	 * reads back.
	 */
	private void initListenerSetting() {
		ImageButton imgbt_read_set_fontA = (ImageButton) findViewById(R.id.imgbt_read_set_fontA);
		imgbt_read_set_fontA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Font size steps by 2 and is capped at 160; for example, 158 becomes 160, and 160
				// stays 160.
				float tvalue = localFilePageWidget.getM_fontSize() + 2;
				if (tvalue > 160) {
					tvalue = 160;
				}
				localFilePageWidget.setM_fontSize(tvalue);
				ResetSrceen();
				AppConfig.getAppConfig(mContext).setPref(
						"rdfontsize",
						Float.toString(tvalue));
			}
		});
		ImageButton imgbt_read_set_fontB = (ImageButton) findViewById(R.id.imgbt_read_set_fontB);
		imgbt_read_set_fontB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The lower bound is 10; for example, 11 would become 9 and is raised to 10.
				float tvalue = localFilePageWidget.getM_fontSize() - 2;
				if (tvalue <= 10) {
					tvalue = 10;
				}
				localFilePageWidget.setM_fontSize(tvalue);
				ResetSrceen();
				AppConfig.getAppConfig(mContext).setPref(
						"rdfontsize",
						Float.toString(tvalue));
			}
		});
		ImageButton imgbt_read_set_paddingA = (ImageButton) findViewById(R.id.imgbt_read_set_paddingA);
		imgbt_read_set_paddingA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Padding steps by 2 and stays within 5..120.
				float tvalue = localFilePageWidget.getM_fontpadding() + 2;
				if (tvalue >= 120) {
					tvalue = 120;
				}
				localFilePageWidget.setM_fontpadding(tvalue);
				ResetSrceen();
				AppConfig.getAppConfig(mContext).setPref(
						"rdfontpadding",
						Float.toString(tvalue));
			}
		});
		ImageButton imgbt_read_set_paddingB = (ImageButton) findViewById(R.id.imgbt_read_set_paddingB);
		imgbt_read_set_paddingB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float tvalue = localFilePageWidget.getM_fontpadding() - 2;
				if (tvalue <= 5) {
					tvalue = 5;
				}
				localFilePageWidget.setM_fontpadding(tvalue);
				ResetSrceen();
				AppConfig.getAppConfig(mContext).setPref(
						"rdfontpadding",
						Float.toString(tvalue));
			}
		});
		// 阅读背景色切换
		imgbt_read_set_styleA = (ImageButton) findViewById(R.id.imgbt_read_set_styleA);
		imgbt_read_set_styleA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				localFilePageWidget
						.setReadstyle(0);
				tv_read_set_style.setText(getString(R.string.read_setting_t09));
				ResetSrceen();
				AppConfig.getAppConfig(mContext).setPref(
						"rdreadstyle", "0");
			}
		});
		// 阅读背景色切换
		imgbt_read_set_styleB = (ImageButton) findViewById(R.id.imgbt_read_set_styleB);
		imgbt_read_set_styleB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				localFilePageWidget
						.setReadstyle(1);
				tv_read_set_style.setText(getString(R.string.read_setting_t10));
				ResetSrceen();
				AppConfig.getAppConfig(mContext).setPref(
						"rdreadstyle", "1");
			}
		});

		// 亮度调整
		ImageButton imgbt_read_set_lightA = (ImageButton) findViewById(R.id.imgbt_read_set_lightA);
		imgbt_read_set_lightA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Brightness steps by 10 within 20..255; for example, 250 becomes 260, which is
				// clamped to 255.
				int tvalue = getBrightness() + 10;
				if (tvalue >= 255) {
					tvalue = 255;
				}
				setBrightness(tvalue);
				ResetSrceen();
				AppConfig.getAppConfig(mContext).setPref(
						"rdbrightness",
						Integer.toString(tvalue));
			}
		});
		ImageButton imgbt_read_set_lightB = (ImageButton) findViewById(R.id.imgbt_read_set_lightB);
		imgbt_read_set_lightB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int tvalue = getBrightness() - 10;
				if (tvalue <= 20) {
					tvalue = 20;
				}
				setBrightness(tvalue);
				ResetSrceen();
				AppConfig.getAppConfig(mContext).setPref(
						"rdbrightness",
						Integer.toString(tvalue));
			}
		});

		sk_reading.setOnSeekBarChangeListener(seekbarChangeListener);

		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backBookBagActivity();
				BookReadLocalFileActivity.this.onBackPressed();
			}
		});

		// Finishes this screen, then asks AppManager to exit the whole app.
		bt_quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookReadLocalFileActivity.this.onBackPressed();
				AppManager.getAppManager().App_Exit();
			}
		});
	}

	/**
	 * Posts a bare message code to myHandler, so touch handling never draws directly.
	 */
	private void initEventAction(int action) {
		Message msg = new Message();
		msg.what = action;
		myHandler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back opens the book bag and finishes. Menu toggles the overlay and refreshes its values
		// before showing it. super.onKeyDown is still called for both keys.
		case KeyEvent.KEYCODE_BACK:
			backBookBagActivity();
			BookReadLocalFileActivity.this.onBackPressed();
			break;
		// 点击了菜单键，显示或隐藏设置菜单
		case KeyEvent.KEYCODE_MENU:
			if (settingMenuLayout.getVisibility() == View.GONE) {
				initSettigValue();
				settingMenuLayout.setVisibility(View.VISIBLE);
			} else {
				settingMenuLayout.setVisibility(View.GONE);
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fills the overlay from the widget's live values. The seek bar works in buffer units: max is
	 * the buffer length and progress is the begin offset. Read styles 0 and 1 highlight their
	 * button; other values leave both buttons as they are.
	 */
	private void initSettigValue() {
		tv_read_set_fontsize.setText(getString(R.string.read_setting_t05)
				+ localFilePageWidget.getM_fontSize());
		tv_read_set_fontpadding.setText(getString(R.string.read_setting_t06)
				+ localFilePageWidget.getM_fontpadding());
		tv_read_set_light.setText(getString(R.string.read_setting_t07)
				+ getBrightness());
		sk_reading.setMax(localFilePageWidget.m_mbBufLen);
		sk_reading.setProgress(localFilePageWidget.m_mbBufBegin);
		switch (localFilePageWidget.getReadstyle()) {
		case 0:
			imgbt_read_set_styleA
					.setBackgroundResource(R.drawable.read_setting_bt_sel);
			imgbt_read_set_styleB
					.setBackgroundResource(R.drawable.read_setting_bt_unsel);
			tv_read_set_style.setText(getString(R.string.read_setting_t09));
			break;
		case 1:
			imgbt_read_set_styleA
					.setBackgroundResource(R.drawable.read_setting_bt_unsel);
			imgbt_read_set_styleB
					.setBackgroundResource(R.drawable.read_setting_bt_sel);
			tv_read_set_style.setText(getString(R.string.read_setting_t10));
			break;
		}
	}

	/**
	 * Returns true only when the overlay was visible and has just been hidden. Callers treat that
	 * tap as consumed.
	 */
	private boolean hiddenSetting() {
		// 点击了屏幕后，首先判断是否有设置菜单显示
		boolean isShowing = false;
		if (settingMenuLayout.getVisibility() == View.VISIBLE) {
			settingMenuLayout.setVisibility(View.GONE);
			isShowing = true;
		}
		return isShowing;
	}

	private boolean getIsSettingVisible() {
		return settingMenuLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * 用户进行了设定的更改，重绘画面
	 */
	protected void ResetSrceen() {
		Message msg = new Message();
		msg.what = 5;
		myHandler.sendMessage(msg);
	}

	/**
	 * 设置窗口亮度的大小
	 * 
	 * @param tmpInt
	 *            亮度值 (0-255)
	 */
	private void SetLight(int tmpInt) {
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		// Maps 0..255 to the window's 0..1 brightness; for example, 128 gives about 0.502. A value
		// of 0 leaves screenBrightness unchanged. Only this window changes, not the system
		// setting.
		float tmpFloat = (float) tmpInt / 255;
		if (tmpFloat > 0 && tmpFloat <= 1) {
			wl.screenBrightness = tmpFloat;
		}
		getWindow().setAttributes(wl);
	}

	public int getBrightness() {
		// Reads the system brightness once and falls back to 100 if the setting is missing. After
		// that, the value from setBrightness is kept.
		if (Brightness == 0) {
			try {
				Brightness = Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
			} catch (Settings.SettingNotFoundException e) {
				Brightness = 100;
				e.printStackTrace();
			}
		}
		return Brightness;
	}

	public void setBrightness(int brightness) {
		Brightness = brightness;
		SetLight(Brightness);
	}

	/**
	 * Called from case 1 before openbook, so the first layout uses the saved font size, padding,
	 * style and brightness. Each value is read with an empty default and parsed into the widget or
	 * the window brightness.
	 */
	public void initDefaultReadStyle() {
		// 字体大小默认读取配置文件中保存的信息
		String strValue = AppConfig.getAppConfig(mContext).getPref(
				"rdfontsize", "");
		if (strValue != null && strValue.toString() != "") {
			localFilePageWidget.setM_fontSize(Float.parseFloat(strValue));
		}
		// 字体间隔默认读取配置文件中保存的信息
		strValue = AppConfig.getAppConfig(mContext).getPref(
				"rdfontpadding", "");
		if (strValue != null && strValue.toString() != "") {
			localFilePageWidget.setM_fontpadding(Float.parseFloat(strValue));
		}
		// 阅读背影风格
		strValue = AppConfig.getAppConfig(mContext).getPref(
				"rdreadstyle", "");
		if (strValue != null && strValue.toString() != "") {
			localFilePageWidget.setReadstyle(Integer.parseInt(strValue));
		}
		// 屏幕亮度
		strValue = AppConfig.getAppConfig(mContext).getPref(
				"rdbrightness", "");
		if (strValue != null && strValue.toString() != "") {
			setBrightness(Integer.parseInt(strValue));
		}
	}

	/**
	 * Shown when the next-page message arrives after the text is finished. Confirming goes back to
	 * the book bag.
	 */
	private void initReadOver() {
		// 如果已经阅读完毕
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.info_str);
		ad.setMessage(R.string.read_bookovetext);
		ad.setPositiveButton(getString(R.string.sure),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						backBookBagActivity();
						BookReadLocalFileActivity.this.onBackPressed();
					}
				});
		ad.show();
	}

	/**
	 * An encoding stored in the history is reused so detection does not run again. Otherwise
	 * DetectEncoding examines the file. This runs on the worker thread started in onCreate.
	 */
	private void GetFileEncode() {
		// 首先从阅读记录中查找文件的编码方式
		if (readhistory != null && readhistory.fileencod != null
				&& readhistory.fileencod.length() > 0) {
			fileEncode = readhistory.fileencod;
		} else {
			// 检测文件的编码方式
			DetectEncoding de = new DetectEncoding();
			File file = new File(filepath);
			fileEncode = de.detectEncoding(file);
		}
	}

	/**
	 * Only opens BookBagActivity; callers finish this activity themselves.
	 */
	private void backBookBagActivity() {
		Intent intent = new Intent(mContext, BookBagActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// 滑动超过一定范围触发事件
	// e1 触发滑动事件的对象，这里是触屏进行的动作
	// e2 触屏的终点事件
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		PointF mTouch = new PointF();
		mTouch.x = e1.getX();
		mTouch.y = e1.getY();
		if (getIsSettingVisible()) {
			int dyarea = 474;
			if (!(mTouch.y >= (height - dyarea))) {
				hiddenSetting();
			}
		} else {
			if (mTouch.x <= width / 2) {
				initEventAction(3);
			} else {
				initEventAction(2);
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * A central box, half the width by half the height, opens the menu. With 1080×1920 that is x
	 * 270..810 and y 480..1440. Taps outside it turn pages by half, and any tap closes an open
	 * menu.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		PointF mTouch = new PointF();
		mTouch.x = e.getX();
		mTouch.y = e.getY();
		int xarea = width / 4;
		int yarea = height / 4;
		if (getIsSettingVisible()) {
			hiddenSetting();
		} else {
			if (mTouch.x <= width / 2 + xarea && mTouch.x >= width / 2 - xarea
					&& mTouch.y <= height / 2 + yarea
					&& mTouch.y >= height / 2 - yarea) {
				initEventAction(4);
			} else {
				if (mTouch.x <= width / 2) {
					initEventAction(3);
				} else {
					initEventAction(2);
				}
			}
		}
		return false;
	}
}
