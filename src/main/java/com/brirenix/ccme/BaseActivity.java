/*
 * Base screen for the app's activities. Subclasses wrap network observables with
 * bindNetworkResponse, which ties them to the activity, ends them once it is destroyed and routes
 * each error to handleError, which shows an alert dialog. setLoading keeps at most one progress
 * dialog. onDestroy dismisses that dialog and then signals destroySubject so bound streams stop.
 */
package com.brirenix.ccme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.util.NavigationHelper;
import com.brirenix.ccme.util.OnErrorOperator;

import retrofit.RetrofitError;

import rx.Observable;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * Activity counterpart of BaseFragment: binds observables to the activity's life, shows the error
 * dialog and a loading indicator. Home-as-up closes the screen.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Emits once, in onDestroy, and bind uses it with takeUntil to end every bound stream; as a
     * BehaviorSubject it also replays that signal to a stream bound afterwards, which then ends at
     * once.
     */
    private BehaviorSubject<Void> destroySubject = BehaviorSubject.create();
    /**
     * Non-null only while the progress dialog is showing; setLoading checks it so that a second
     * dialog is never stacked on the first.
     */
    private ProgressDialog loadingDialog;

    /**
     * Checks the throwable and its direct cause, one level only, for a RetrofitError; for example,
     * a RuntimeException wrapping a RetrofitError with status 401 still counts as a 401.
     */
    protected void handleError(Throwable e) {
        RetrofitError retrofitError = null;

        if (e instanceof RetrofitError) {
            retrofitError = (RetrofitError) e;
        } else if (e.getCause() instanceof RetrofitError) {
            retrofitError = (RetrofitError) e.getCause();
        }

        // A 401 on a stored token offers the login screen.
        if (retrofitError != null && retrofitError.getResponse() != null
                && retrofitError.getResponse().getStatus() == 401) {
            showErrorDialog(e.getMessage(), CCMeService.isAuthorized());
        } else {
            // Every other error, including a network failure that has no response at all, gets a
            // dialog whose OK button only closes it.
            showErrorDialog(e.getMessage(), false);
        }
    }

    /**
     * With login true, OK clears the token and replaces the task with the login screen through
     * NavigationHelper.navigateToLogin; otherwise OK only dismisses the dialog.
     */
    public void showErrorDialog(String error, final boolean login) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.dialog_error_title))
                .setMessage(error)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (login) {
                            NavigationHelper.navigateToLogin(BaseActivity.this);
                        }
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Order matters here: bind ties the stream to the activity, then OnErrorOperator handles the
     * error, and doOnError shows the dialog with what leaves that operator before the subscriber's
     * own onError runs.
     */
    protected <T> Observable<T> bindNetworkResponse(Observable<T> o) {
        return bind(o)
                .lift(new OnErrorOperator<T>())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleError(e);
                    }
                });
    }

    /**
     * AndroidObservable.bindActivity ties the stream to this activity, and takeUntil ends it once
     * onDestroy signals destroySubject.
     */
    protected <T> Observable<T> bind(Observable<T> o) {
        return AndroidObservable.bindActivity(this, o)
                .takeUntil(destroySubject);
    }

    /**
     * Shows a modal progress dialog while true; false dismisses it.
     */
    public void setLoading(boolean loading) {
        // Repeated true calls reuse the dialog already showing. The dialog is indeterminate and
        // not cancelable, so only setLoading(false) or onDestroy closes it.
        if (loading) {
            if (loadingDialog == null) {
                loadingDialog = ProgressDialog.show(this, null, getString(R.string.shell_loading), true, false);
            }
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home-as-up finishes this screen rather than starting a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Results after this point are dropped (takeUntil), so nothing else would dismiss it.
        setLoading(false);
        super.onDestroy();
        // Signalled after super.onDestroy; any stream still bound then completes through
        // takeUntil.
        destroySubject.onNext(null);
    }
}
