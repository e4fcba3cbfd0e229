package beckett.kuso;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 主界面：工具启动器，底部是工具、GIF、游戏、我的 四个标签
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private LinearLayout tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabs = (LinearLayout) findViewById(android.R.id.tabs);
		addTab("工具", R.drawable.tab_tool_selector, null);
		addTab("GIF", R.drawable.tab_video_selector, ImageListActivity.class);
		addTab("游戏", R.drawable.tab_game_selector, BoxActivity.class);
		addTab("我的", R.drawable.tab_mine_selector, MineActivity.class);

		findViewById(R.id.launcher_iqtest).setOnClickListener(this);
		findViewById(R.id.launcher_fart).setOnClickListener(this);
		findViewById(R.id.launcher_camera).setOnClickListener(this);
		findViewById(R.id.launcher_mirror).setOnClickListener(this);
		findViewById(R.id.launcher_phone).setOnClickListener(this);
		findViewById(R.id.launcher_image1).setOnClickListener(this);
	}

	/**
	 * 底部标签：工具页就是本界面的启动器，其余标签打开各自的界面
	 */
	private void addTab(String label, int icon, final Class<?> cls) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab, tabs, false);
		((ImageView) view.findViewById(R.id.tab_imageview_icon)).setImageResource(icon);
		((TextView) view.findViewById(android.R.id.title)).setText(label);
		view.setSelected(cls == null);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cls != null) {
					SystemUtils.startActivity(MainActivity.this, cls, null);
				}
			}
		});
		tabs.addView(view);
	}

	@Override
	public void onClick(View v) {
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
