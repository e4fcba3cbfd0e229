/*
 * Shows two buttons and opens CameraActivity with an integer "pattern" extra of 1 or 2, depending
 * on which button was tapped. The activity is the click listener for both buttons, so onClick
 * tells them apart by view id.
 */
package beckett.kuso.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import beckett.kuso.R;

public class CameraSelectActivity extends Activity implements View.OnClickListener {

    private Button mPattern1;
    private Button mPattern2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_select);
        setTitle(getString(R.string.ghost_camera));
        mPattern1 = (Button) findViewById(R.id.camera_pattern1);
        mPattern2 = (Button) findViewById(R.id.camera_pattern2);
        mPattern1.setOnClickListener(this);
        mPattern2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int pattern;
        if (v.getId() == R.id.camera_pattern1) {
            pattern = 1;
        } else {
            pattern = 2;
        }
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("pattern", pattern);
        startActivity(intent);
    }
}
