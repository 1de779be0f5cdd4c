/*
 * AlertDialog that shows a title, a message and OK and Cancel buttons from the info_dialog layout,
 * passing button clicks to an InfoDialogListener. The views are looked up only in onCreate, which
 * runs when the dialog is first shown or created. The text setters therefore work only after that
 * point, while setCancelVisibility does nothing when called earlier.
 */
package zalvetro;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvinix.nightmode.eyecure.bluelighteyeprotector.R;

public class InfoDialog extends AlertDialog implements View.OnClickListener {

    InfoDialogListener listener;
    Context context;
    Button okButton;
    Button cancelButton;
    TextView messageView;
    TextView titleView;

    public InfoDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setCancelVisibility(int visibility) {
        if (cancelButton != null)
            cancelButton.setVisibility(visibility);
    }

    public void setListener(InfoDialogListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setMessageResId(int messageResId) {
        setMessageText(context.getString(messageResId));
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }

    public void setTitleResId(int titleResId) {
        setTitleText(context.getString(titleResId));
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    @Override
    public void onClick(View v) {

        // Title clicks also arrive here but match neither id, so they are ignored; setListener
        // must be called before any button is clicked, since the listener is used unchecked.
        if (v.getId() == R.id.btnInfoOk) {
            listener.onOk();
        } else if (v.getId() == R.id.btnInfoCancle) {
            listener.onCancel();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_dialog);

        okButton = findViewById(R.id.btnInfoOk);
        cancelButton = findViewById(R.id.btnInfoCancle);
        messageView = findViewById(R.id.tvInfoMessage);
        titleView = findViewById(R.id.tvInfoTitle);

        titleView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Neither button dismisses the dialog here, so the implementation decides whether to close it.
     */
    public interface InfoDialogListener {
        void onOk();

        void onCancel();
    }


}
