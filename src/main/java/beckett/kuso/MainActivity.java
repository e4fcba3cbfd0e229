/*
 * Builds the home screen as a TabHost whose tab indicators come from tab(). The first tab shows
 * launcher_layout, a view inside tabhost itself, and this activity listens to that view's six
 * buttons. Each of the other tabs runs an activity as a child of this one. A launcher click opens
 * its feature screen on top of the whole host.
 */
package beckett.kuso;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import beckett.kuso.box.BoxActivity;
import beckett.kuso.camera.CameraActivity;
import beckett.kuso.fart.FartActivity;
import beckett.kuso.image.ImageListActivity;
import beckett.kuso.iqtest.IQTestActivity;
import beckett.kuso.kf.KfActivity;
import beckett.kuso.mine.MineActivity;
import beckett.kuso.mirror.MirrorActivity;
import beckett.kuso.phone.UnlockActivity;
import beckett.kuso.system.SystemUtils;

/**
 * 主界面：底部是工具、GIF、游戏、我的 四个标签；工具标签是启动器，其余标签装着各自的界面
 */
public class MainActivity extends TabActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
		TabHost tabHost = getTabHost();
		// setContent with a view id shows that view from the same layout. setContent with an
		// Intent starts the activity as a child, which BaseActivity.exitBy2Click detects through
		// isChild.
		tabHost.addTab(tab("工具", R.drawable.tab_tool_selector).setContent(R.id.launcher_layout));
		tabHost.addTab(tab("GIF", R.drawable.tab_video_selector).setContent(new Intent(this, ImageListActivity.class)));
		tabHost.addTab(tab("游戏", R.drawable.tab_game_selector).setContent(new Intent(this, BoxActivity.class)));
		tabHost.addTab(tab("我的", R.drawable.tab_mine_selector).setContent(new Intent(this, MineActivity.class)));

		// The launcher buttons are inflated with the TabHost layout, so they can be found before
		// any tab is chosen.
		findViewById(R.id.launcher_iqtest).setOnClickListener(this);
		findViewById(R.id.launcher_fart).setOnClickListener(this);
		findViewById(R.id.launcher_camera).setOnClickListener(this);
		findViewById(R.id.launcher_mirror).setOnClickListener(this);
		findViewById(R.id.launcher_phone).setOnClickListener(this);
		findViewById(R.id.launcher_image1).setOnClickListener(this);
	}

	/**
	 * 标签的指示器来自 tab 布局，图标是各标签的 selector
	 */
	private TabHost.TabSpec tab(String label, int icon) {
		// Inflated against the tab widget without attaching it, so the widget's layout params
		// apply and addTab attaches the view later.
		View view = LayoutInflater.from(this).inflate(R.layout.tab, getTabWidget(), false);
		((ImageView) view.findViewById(R.id.tab_imageview_icon)).setImageResource(icon);
		((TextView) view.findViewById(android.R.id.title)).setText(label);
		// The label also becomes the tab's tag, the name setCurrentTabByTag would use.
		return getTabHost().newTabSpec(label).setIndicator(view);
	}

	@Override
	public void onClick(View v) {
		// Each launcher button opens its screen with no extras. Any other id is ignored.
		switch (v.getId()) {
		case R.id.launcher_iqtest:
			SystemUtils.startActivity(this, IQTestActivity.class, null);
			break;
		case R.id.launcher_fart:
			SystemUtils.startActivity(this, FartActivity.class, null);
			break;
		case R.id.launcher_camera:
			SystemUtils.startActivity(this, CameraActivity.class, null);
			break;
		case R.id.launcher_mirror:
			SystemUtils.startActivity(this, MirrorActivity.class, null);
			break;
		case R.id.launcher_phone:
			SystemUtils.startActivity(this, UnlockActivity.class, null);
			break;
		case R.id.launcher_image1:
			SystemUtils.startActivity(this, KfActivity.class, null);
			break;
		default:
			break;
		}
	}
}
