/*
 * Settings screen for two values kept in the "beckettKuso" preferences: "fartRaw", a sound index
 * that defaults to 0, and "fartSecond", a number of seconds that defaults to 9. Row 0 of the list
 * opens a single-choice dialog that plays a preview through mPlayer each time an entry is picked.
 * Any other row opens a dialog for typing the seconds. After either Confirm saves, initData
 * rebuilds the row text from preferences and the adapter redraws. onStop releases any preview
 * player.
 */
package beckett.kuso.fart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import beckett.kuso.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FartSettingsActivity extends Activity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private BaseAdapter mAdapter;
    private List<FartEntity> mDatas;
    private SharedPreferences mPreferences;
    private int[] mRaws;
    private MediaPlayer mPlayer;
    private int mCurrentSecond;
    private int mCurrentRaw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fart_settings);
        setTitle(getString(R.string.menu_setting));
        mPreferences = getSharedPreferences("beckettKuso", Context.MODE_PRIVATE);
        mListView = (ListView) findViewById(R.id.listview);
        initData();
        // The dialog position indexes both the fart_sounds labels and this array, so the two must
        // list the same five sounds in the same order.
        mRaws = new int[] {R.raw.f4, R.raw.f6, R.raw.f11, R.raw.f14, R.raw.f22};
        mAdapter = new FartSettingsAdapter(this, R.layout.fart_settings_item, mDatas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

    }

    /**
     * Only rows 0 and 1 get a description, and any later row keeps a null des. For example, with
     * fartRaw 2 and no saved seconds, row 0 shows sounds[2] and row 1 shows "9".
     */
    private List<FartEntity> initData() {
        mDatas = new ArrayList<FartEntity>();
        String[] strs = getResources().getStringArray(R.array.fart_settings);
        String[] sounds = getResources().getStringArray(R.array.fart_sounds);
        mCurrentRaw = mPreferences.getInt("fartRaw", 0);
        mCurrentSecond = mPreferences.getInt("fartSecond", 9);
        for (int i = 0; i < strs.length; i++) {
            FartEntity entity = new FartEntity();
            if (i == 0) {
                entity.setDes(sounds[mCurrentRaw]);
            }
            if (i == 1) {
                entity.setDes(String.valueOf(mCurrentSecond));
            }
            entity.setTitle(strs[i]);
            mDatas.add(entity);
        }
        return mDatas;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (position == 0) {
            // Rereads the stored index so the dialog preselects the saved sound, not an unsaved
            // pick left over from an earlier cancelled dialog.
            mCurrentRaw = mPreferences.getInt("fartRaw", 0);
            Dialog soundDialog = new AlertDialog.Builder(this).setTitle(
                    getString(R.string.sound_settings))
                    .setSingleChoiceItems(getResources().getStringArray(R.array.fart_sounds), mCurrentRaw, 
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Releases the previous preview first so only one sound plays
                                    // at a time.
                                    if (mPlayer != null) {
                                        mPlayer.release();
                                    }
                                    mPlayer = MediaPlayer.create(FartSettingsActivity.this, mRaws[which]);
                                    try {
                                        mPlayer.prepare();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    mPlayer.start();
                                    // Holds the pending pick, which only the positive button
                                    // writes to preferences.
                                    mCurrentRaw = which;
                                }

                            })
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stops a preview that is still playing but keeps the player. A later
                            // pick or onStop releases it.
                            if (mPlayer != null && mPlayer.isPlaying()) {
                                mPlayer.stop();
                            }
                            mPreferences.edit().putInt("fartRaw", mCurrentRaw).commit();
                            // initData assigns a new list to mDatas, and the adapter's getView
                            // reads that field, so row 0 shows the new sound name.
                            initData();
                            mAdapter.notifyDataSetChanged();
                        }

                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel stores nothing. mCurrentRaw keeps the unsaved pick until it
                            // is read from preferences again.
                            if (mPlayer != null && mPlayer.isPlaying()) {
                                mPlayer.stop();
                            }

                        }

                    }).create();
            // Only the two buttons can close this dialog, so a preview that is still playing is
            // stopped by their handlers.
            soundDialog.setCancelable(false);
            soundDialog.show();
        } else {
            // Reloads the saved seconds so the text box starts from the stored value, not from a
            // value typed in an earlier cancelled dialog.
            mCurrentSecond = mPreferences.getInt("fartSecond", 9);
            View secondView = LayoutInflater.from(this).inflate(
                    R.layout.fart_settings_second, null);
            final EditText secondEdit = (EditText) secondView
                    .findViewById(R.id.set_fart_scond);
            secondEdit.setText(String.valueOf(mCurrentSecond));
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            AlertDialog dialog = dialogBuilder.create();
            dialog.setTitle(getString(R.string.time_settings));
            dialog.setView(secondView, 0, 0, 0, 0);
            dialog.setButton(getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Saves any text that parseInt accepts, such as "0" or "-5",
                                // unchanged.
                                mCurrentSecond = Integer.parseInt(secondEdit.getText().toString());
                            } catch (NumberFormatException e) {
                                // Keep the stored value when the input is empty or not a number
                                return;
                            }
                            mPreferences.edit().putInt("fartSecond", mCurrentSecond).commit();
                            initData();
                            mAdapter.notifyDataSetChanged();
                        }

                    });
            dialog.setButton2(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * getView reads the mDatas field rather than getItem. After initData replaces the list, rows
     * show the new entries, while the count still comes from the list given to the constructor.
     * Both lists are built from the same string array, so their lengths match. Every call inflates
     * a new row and ignores convertView.
     */
    private class FartSettingsAdapter extends ArrayAdapter<FartEntity> {

        public FartSettingsAdapter(Context context, int textViewResourceId,
                                   List<FartEntity> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.fart_settings_item, null);
            TextView titleView = (TextView) view
                    .findViewById(R.id.fart_settins_title);
            TextView desView = (TextView) view
                    .findViewById(R.id.fart_settins_des);
            titleView.setText(mDatas.get(position).getTitle());
            desView.setText(mDatas.get(position).getDes());
            return view;
        }

    }

    /**
     * title comes from the fart_settings array. des is the text of the current value and stays
     * null for rows after index 1.
     */
    class FartEntity {
        private String title;
        private String des;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }
    }

    class SoundAdapter extends ArrayAdapter<String>{

        public SoundAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String str = getItem(position);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.fart_settings_dialog, null);
            TextView soundView = (TextView) view.findViewById(R.id.fart_sound_title);
            soundView.setText(str);
            return view;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases any preview when the screen is no longer visible; a pick makes a new one.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
