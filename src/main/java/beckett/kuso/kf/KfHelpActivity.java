/*
 * Static help screen with a back handler and a title. All of its content comes from the
 * activity_kf_help layout.
 */
package beckett.kuso.kf;

import android.os.Bundle;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;

public class KfHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kf_help);
        initView();
    }

    private void initView() {
        backClick(this);
        setTitle("帮助");
    }

}
