/*
 * Shows a strip of ad images that cycles automatically; clicking an image reports that ad through
 * AdInterface. The constructor starts a background thread that downloads an XML ad list from ADXML
 * and parses it with AdImageXmlUtil into adImages. On success it sends AD_HANLDER to adhandler,
 * which builds one WebLimitImageView for each of entries 1 to 3 and then calls startImageAnimation
 * to put them in a ViewFlipper inside this layout. If the download or parse fails, the error is
 * only printed and no images are added.
 */
package com.l99.dovebox.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.interfaces.AdInterface;
import com.l99.dovebox.common.data.dao.AdImage;
import com.l99.dovebox.util.AdImageXmlUtil;
import com.l99.widget.WebLimitImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/***
 * 广告view
 * 
 * 广告view，提供了广告图片和连接的展示
 */

public class AdImageGroup extends LinearLayout {

	private final int AD_HANLDER = 0x1;
	private final String ADXML = "http://static.adserver.example/android/adxml_3.5.0.xml";
	/**
	 * Milliseconds each image stays on screen before the flipper moves to the next one.
	 */
	private final int TIME = 3000;
	/**
	 * Connect timeout in milliseconds (20 s), passed to setConnectTimeout only.
	 */
	private final int TIME_OUT = 20000;
	private Context context;
	private Handler adhandler;
	private ViewFlipper viewFlipper;
	private AdInterface adInterface;
	private WebLimitImageView ivWwere9d, ivWwere, ivL99;
	private List<AdImage> adImages;

	public AdImageGroup(Context context, AdInterface adInterface) {
		super(context);
		this.context = context;
		this.adInterface = adInterface;
		// A Handler built without a Looper binds to the constructing thread's looper, so
		// handleMessage and all view creation run there rather than on the fetch thread.
		adhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case AD_HANLDER: {
					// Entries 1 to 3 are read, so fewer than four parsed entries leaves the group
					// empty; entry 0 is not read here.
					if (adImages.size() < 4) {
						break;
					}
					ivWwere9d = new WebLimitImageView(AdImageGroup.this.context);
					ivWwere9d.loadWebImage(adImages.get(1).image_url);
					ivWwere9d.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each image reports its own code with its entry's app_url: 3 for
							// entry 1, 2 for entry 2, 1 for entry 3.
							adInterface.AdClick(3,adImages.get(1).app_url);
						}
					});

					ivWwere = new WebLimitImageView(AdImageGroup.this.context);
					ivWwere.loadWebImage(adImages.get(2).image_url);
					ivWwere.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							adInterface.AdClick(2,adImages.get(2).app_url);
						}
					});

					ivL99 = new WebLimitImageView(AdImageGroup.this.context);
					ivL99.loadWebImage(adImages.get(3).image_url);
					ivL99.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							adInterface.AdClick(1,adImages.get(3).app_url);
						}
					});
					// Runs only after all three image views exist, because the flipper adds each
					// of them.
					startImageAnimation();
				}
					break;
				}
			}
		};
		// Starts empty; the fetch thread replaces the whole reference with the parsed list before
		// sending the message.
		adImages = new ArrayList<AdImage>();
		setAdImages(ADXML);

	}

	/**
	 * 广告内容信息的获取
	 */
	private void setAdImages(final String url_adimages) {

		// The network read and XML parse run off the constructing thread; only the finished list
		// is handed back through adhandler.
		new Thread(new Runnable() {
			public void run() {

				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					URL url = new URL(url_adimages);
					conn = (HttpURLConnection) url.openConnection();

					conn.setConnectTimeout(TIME_OUT);
					conn.connect();
					is = conn.getInputStream();
					adImages = AdImageXmlUtil.getAdImage(is);
					// Reached only after a successful parse; any exception below skips this
					// message, so no images are shown.
					adhandler.sendEmptyMessage(AD_HANLDER);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} finally {
					// Runs on both success and failure: the connection is disconnected first, then
					// the stream is closed.
					if (conn != null) {
						conn.disconnect();
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}).start();

	}

	/**
	 * 广告动画加载
	 */
	private void startImageAnimation() {
		// Views are shown in the order added: entry 3, then entry 2, then entry 1.
		viewFlipper = new ViewFlipper(context);
		viewFlipper.setClickable(true);
		viewFlipper.addView(ivL99, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		viewFlipper.addView(ivWwere, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		viewFlipper.addView(ivWwere9d, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_up_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_up_out));
		// Flips every TIME ms using the push-up in/out animations set above.
		viewFlipper.setFlipInterval(TIME);
		viewFlipper.startFlipping();
		addView(viewFlipper, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

}
