/*
 * Lets the user change three payment strings kept by PreferencesManager. onCreate finds the three
 * row texts and sends each row's click to onClick, which opens editDialog filled with the stored
 * value. Confirming writes through PreferencesManager, then initData reloads all three rows from
 * it. The rows therefore show what was stored, not what was typed.
 */
package beckett.kuso.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.database.PreferencesManager;

/**
 * 支付设置：the amount, the payer and the payee. Each row opens a dialog with the stored value
 * to edit; confirming stores the text and shows it in the row.
 */
public class WeixinPaySettingActivity extends BaseActivity implements View.OnClickListener {

	private PreferencesManager preferencesManager;
	private TextView payCountView;
	private TextView payNameView;
	private TextView payeeNameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_setting);
		backClick(this);
		setTitle("支付设置");
		preferencesManager = new PreferencesManager(this);
		payCountView = (TextView) findViewById(R.id.tv_pay_count);
		payNameView = (TextView) findViewById(R.id.tv_payname);
		payeeNameView = (TextView) findViewById(R.id.tv_payeename);
		findViewById(R.id.rl_paycount).setOnClickListener(this);
		findViewById(R.id.rl_payname).setOnClickListener(this);
		findViewById(R.id.rl_payeename).setOnClickListener(this);
		// Must come after the views are found, because it writes into them.
		initData();
	}

	private void initData() {
		payCountView.setText(preferencesManager.getShowPayCount());
		payNameView.setText(preferencesManager.getPayName());
		payeeNameView.setText(preferencesManager.getPayeeName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_paycount:
			// The row id is passed on so the dialog knows which value to save and which keyboard
			// to use.
			editDialog(v.getId(), "付款金额", preferencesManager.getShowPayCount());
			break;
		case R.id.rl_payname:
			editDialog(v.getId(), "付款人", preferencesManager.getPayName());
			break;
		case R.id.rl_payeename:
			editDialog(v.getId(), "收款人", preferencesManager.getPayeeName());
			break;
		default:
			break;
		}
	}

	/**
	 * The amount takes digits and a point only and is kept as before when left empty, because
	 * PreferencesManager keeps it as text for callers to parse as a number;
	 * the names are stored as typed.
	 */
	private void editDialog(final int rowId, String title, String value) {
		final EditText et = new EditText(this);
		if (rowId == R.id.rl_paycount) {
			// Only the amount gets a numeric keyboard with a decimal point. The names accept any
			// text.
			et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		et.setText(value);
		// Puts the cursor after the existing text so typing adds to it.
		et.setSelection(et.getText().length());
		new AlertDialog.Builder(this).setTitle(title).setView(et)
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Trimmed, so an entry of only spaces counts as empty. That leaves the
						// amount unchanged but stores an empty name.
						String text = et.getText().toString().trim();
						if (rowId == R.id.rl_paycount) {
							if (text.length() > 0) {
								preferencesManager.saveShowPayCount(text);
							}
						} else if (rowId == R.id.rl_payname) {
							preferencesManager.savePayName(text);
						} else if (rowId == R.id.rl_payeename) {
							preferencesManager.savePayeeName(text);
						}
						// Reloads all three rows from storage, so a kept amount shows its old
						// value again.
						initData();
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

}
