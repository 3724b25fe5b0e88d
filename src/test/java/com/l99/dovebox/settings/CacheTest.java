package com.l99.dovebox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.login.Flow;
import com.l99.utils.LocalCache;

/** Job 55: clearing the cache in Setting empties LocalCache and the size shown drops. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	@Test
	public void clearCacheEmptiesItAndShowsTheNewSize() throws Exception {
		Flow.newProcess();
		Host host = new Host();
		host.signIn("cache55");
		final File image = new File(LocalCache.IMAGE.getLocalImgPath(RuntimeEnvironment.getApplication(), "http://img/55"));
		FileOutputStream out = new FileOutputStream(image);
		out.write(new byte[300 * 1024]);
		out.close();
		Setting setting = host.start(new Intent(RuntimeEnvironment.getApplication(), Setting.class));
		final TextView size = (TextView) setting.findViewById(R.id.cache_size);
		assertEquals("清除缓存（0.2M）", size.getText().toString());

		setting.findViewById(R.id.clear_cache).performClick();
		Flow.until(() -> size.getText().toString().equals("清除缓存（0.0M）"));
		assertTrue(!image.exists());
		assertEquals(0, LocalCache.checkSize(RuntimeEnvironment.getApplication()));
	}
}
