/*
 * Checks whether the device's located city differs from the stored current city and, if it does,
 * asks the user on the UI thread whether to switch. checkLocatedCity requests the city name from
 * LocationService, and the callback compares it with BaseDataService's current city before calling
 * showNotLocatedDialog. Confirming stores the located city and then calls the caller's listener.
 * One shared instance serves every activity, and each getInstance call rebinds it to the caller's
 * activity. No dialog appears until setLocateEnabled(true) has been called, because locateEnabled
 * starts false.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.pmh.R;

public class CityLocateChecker {
    private static CityLocateChecker instance;
    private Activity activity;
    /**
     * Set true only by the cancel button. While it is true, checkLocatedCity returns without
     * requesting a location, until reset(), a confirm or the next dialog build clears it.
     */
    private boolean dialogShowing;
    /**
     * Guards against stacking dialogs. It is set before the UI runnable is posted and cleared by
     * either button or by any dismissal, and it is volatile so those UI-thread writes are seen by
     * later calls.
     */
    private volatile boolean dialogVisible;
    private boolean locateEnabled;

    public interface CityConfirmListener {
        void onCityConfirmed(AreaModel areaModel);
    }

    public static CityLocateChecker getInstance(Activity activity) {
        if (instance == null) {
            instance = new CityLocateChecker();
        }
        // Replaced on every call, even when the instance already exists, so a dialog always
        // attaches to the most recent caller's activity.
        instance.activity = activity;
        return instance;
    }

    public void checkLocatedCity(final CityConfirmListener cityConfirmListener) {
        if (!dialogShowing) {
            LocationService.getInstance().requestCityName(new LocationService.CityNameListener() {
                @Override
                public void onCityNameLocated(String str, AreaModel areaModel) {
                    AreaModel currentCity = BaseDataService.getInstance().getCurrentCity();
                    // A dialog is shown only when every value is present and the names differ by
                    // equals, which is case-sensitive. For example, current "X" and located "Y"
                    // shows it, while located "X", a null located name or a finishing activity
                    // shows nothing.
                    if (CityLocateChecker.this.locateEnabled && CityLocateChecker.this.activity != null &&
                            !CityLocateChecker.this.activity.isFinishing() && areaModel != null && currentCity != null &&
                            areaModel.AreaName != null && !areaModel.AreaName.equals(currentCity.AreaName)) {
                        LogUtil.logDebug("CheckCurrentCityService", "locate: " + areaModel.AreaName);
                        CityLocateChecker.this.showNotLocatedDialog(currentCity, areaModel, cityConfirmListener);
                    }
                }
            });
        }
    }

    private synchronized void showNotLocatedDialog(final AreaModel currentCity, final AreaModel locatedCity,
            final CityConfirmListener cityConfirmListener) {
        // The check and the set happen together under the method's lock, so two callbacks arriving
        // close together cannot both post a dialog.
        if (this.activity != null && !this.dialogVisible) {
            this.dialogVisible = true;
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CityLocateChecker.this.dialogShowing = false;
                    String message = CityLocateChecker.this.activity.getString(R.string.not_located_city,
                            new Object[]{locatedCity.AreaName});
                    final Dialog dialog = new Dialog(CityLocateChecker.this.activity, R.style.custom_dlg_notitle_framework);
                    // Taps outside cannot close the dialog, so it ends only through a button or
                    // other dismissal such as the back key.
                    dialog.setCanceledOnTouchOutside(false);
                    View dialogView = LayoutInflater.from(CityLocateChecker.this.activity).inflate(R.layout.dialog_layout_business, null);
                    LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.ll_dialog_layout);
                    // The width is then overwritten with the display width so the dialog spans the
                    // screen.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.width = CityLocateChecker.this.activity.getWindowManager().getDefaultDisplay().getWidth();
                    linearLayout.setLayoutParams(layoutParams);
                    TextView textView = (TextView) dialogView.findViewById(R.id.tv_dialog_layout_title);
                    textView.setText(CityLocateChecker.this.activity.getResources().getString(R.string.dialog_title));
                    textView.setVisibility(View.VISIBLE);
                    ((TextView) dialogView.findViewById(R.id.tv_dialog_layout_msg)).setText(message);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.btn_dialog_layout_cancel);
                    Button confirmButton = (Button) dialogView.findViewById(R.id.btn_dialog_layout_sure);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // This makes later checkLocatedCity calls skip the location request
                            // entirely, so a declined switch is not offered again until reset() is
                            // called.
                            CityLocateChecker.this.dialogShowing = true;
                            CityLocateChecker.this.dialogVisible = false;
                        }
                    });
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            CityLocateChecker.this.dialogShowing = false;
                            CityLocateChecker.this.dialogVisible = false;
                            // The new city is saved before the listener runs, so the listener
                            // already sees it as BaseDataService's current city.
                            CityLocateChecker.this.saveCurrentCity(locatedCity);
                            if (cityConfirmListener != null) {
                                cityConfirmListener.onCityConfirmed(locatedCity);
                            }
                        }
                    });
                    dialog.setContentView(dialogView);
                    dialog.show();
                    // Covers dismissals that bypass the buttons. It clears only dialogVisible and
                    // leaves dialogShowing alone, so a later check may show the dialog again.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            CityLocateChecker.this.dialogVisible = false;
                        }
                    });
                }
            });
        }
    }

    public void reset() {
        this.dialogShowing = false;
    }

    private void saveCurrentCity(AreaModel newArea) {
        BaseDataService.getInstance().setCurrentCity(newArea);
    }

    public void setLocateEnabled(boolean locateEnabled) {
        this.locateEnabled = locateEnabled;
    }
}
