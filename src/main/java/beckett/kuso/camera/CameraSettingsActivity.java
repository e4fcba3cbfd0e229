/*
 * Lets the user pick one of four ghost drawables and saves the picked drawable's resource id under
 * "cameraDraw" in the "beckettKuso" preferences. A one-row list opens a dialog holding a grid of
 * the pictures. Tapping a picture marks it as the only checked entry in mDatas, and Confirm writes
 * the first checked entry. The activity builds mDatas once and shares it between every dialog it
 * opens, so a check mark stays in place when the dialog is closed and opened again. The list is
 * not loaded from the stored value.
 */
package beckett.kuso.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import beckett.kuso.R;

import java.util.ArrayList;
import java.util.List;

public class CameraSettingsActivity extends Activity implements
        AdapterView.OnItemClickListener {

    private ListView mListView;
    private String[] mStr;
    private BaseAdapter mAdapter;
    private SharedPreferences mPreferences;
    private List<GridViewEntity> mDatas;
    private Integer[] mDraws;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_settings);
        // The preferences file name matches the one FartSettingsActivity uses.
        mPreferences = getSharedPreferences("beckettKuso", Context.MODE_PRIVATE);
        mListView = (ListView) findViewById(R.id.listview);
        mStr = new String[] { getString(R.string.select_pictrue) };
        mAdapter = new SettingsAdapter(this, R.layout.camera_settings_item, mStr);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Runs once per activity creation, so every dialog opened later edits the same entity
        // list.
        initDatas();
    }

    /**
     * Builds four entities with none checked. Until the user taps a picture, Confirm finds nothing
     * to save and leaves any stored "cameraDraw" untouched.
     */
    private void initDatas() {
        mDatas = new ArrayList<GridViewEntity>();
        mDraws = new Integer[] {R.drawable.ghost1, R.drawable.ghost2, R.drawable.ghost3, R.drawable.ghost4};
        for (int i = 0; i < mDraws.length; i++) {
            GridViewEntity entity = new GridViewEntity();
            entity.setDraw(mDraws[i]);
            entity.setChecked(false);
            mDatas.add(entity);
        }
    }

    /**
     * The tapped position is ignored, so every row opens the picture dialog. Each call builds a
     * new GridView and adapter, but both read and change the shared mDatas.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        
        View secondView = LayoutInflater.from(this).inflate(
                R.layout.camera_gridview, null);
        GridView gridView = (GridView) secondView.findViewById(R.id.gridview);
        final GridViewAdapter adapter = new GridViewAdapter(this,
                R.layout.camera_settings_pictrue, mDatas);
        gridView.setAdapter(adapter);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setTitle(getString(R.string.select_pictrue));
        // Zero spacing on all four sides places the grid flush against the dialog edges.
        dialog.setView(secondView, 0, 0, 0, 0);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Keeps exactly one entry checked. For example, tapping position 2 checks entity 2
                // and unchecks 0, 1 and 3. notifyDataSetChanged then redraws every radio icon.
                for (int i = 0; i < mDatas.size(); i++) {
                    if (i == position) {
                        mDatas.get(i).setChecked(true);
                    } else {
                        mDatas.get(i).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

        });
        dialog.setButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves only the first checked entity. The grid handler allows at most
                        // one, so this picks that one or saves nothing.
                        for (int i = 0; i < mDatas.size(); i++) {
                            GridViewEntity entity = mDatas.get(i);
                            if (entity.isChecked()) {
                                // commit writes the value synchronously before the dialog closes.
                                mPreferences.edit().putInt("cameraDraw", entity.getDraw()).commit();
                                break;
                            }
                        }
                    }

                });
        // Cancel saves nothing, but taps in the grid have already changed mDatas. The unsaved
        // check mark therefore shows again the next time the dialog opens.
        dialog.setButton2(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // Back does not dismiss the dialog, so only Confirm or Cancel can close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Every call inflates a new cell and ignores convertView. The imageview shows the entity's
     * drawable, and imageview1 shows a radio-on or radio-off icon taken from isChecked.
     */
    public class GridViewAdapter extends ArrayAdapter<GridViewEntity> {

        public GridViewAdapter(Context context, int textViewResourceId,
                List<GridViewEntity> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.camera_settings_pictrue, null);
            GridViewEntity entity = getItem(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
            ImageView imageView1 = (ImageView) view.findViewById(R.id.imageview1);
            imageView.setImageDrawable(getResources().getDrawable(entity.getDraw()));
            if (entity.isChecked()) {
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.qq_btn_radio_on));
            } else {
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.qq_btn_radio_off));
            }
            
            return view;
        }

    }

    /**
     * draw holds a drawable resource id, and that id is what gets saved. isChecked marks the
     * pending choice inside the dialog.
     */
    public class GridViewEntity {
        private int draw;
        private boolean isChecked;
        
        public int getDraw() {
            return draw;
        }

        public void setDraw(int draw) {
            this.draw = draw;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }
    
    /**
     * getView reads the label from mStr by position. That is the same array passed to the
     * constructor, so positions line up with the adapter's count.
     */
    private class SettingsAdapter extends ArrayAdapter<String> {

        public SettingsAdapter(Context context, int textViewResourceId,
                String[] objects) {
            super(context, textViewResourceId, objects);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.camera_settings_item, null);
            TextView settingText = (TextView) view.findViewById(R.id.settings_item_text);
            settingText.setText(mStr[position]);
            return view;
        }
        
    }

}
