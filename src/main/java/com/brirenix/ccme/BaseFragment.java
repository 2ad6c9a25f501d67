/*
 * Base for fragments that run Rx observables under lifecycle binding and show errors in a dialog.
 * bind ties a stream to the fragment and ends it when onDestroy pushes a value into
 * destroySubject. bindNetworkResponse adds OnErrorOperator and, unless this is turned off, sends
 * any error to handleError. handleError chooses whether tapping OK in the dialog leads to the
 * login screen.
 */
package com.brirenix.ccme;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.util.NavigationHelper;
import com.brirenix.ccme.util.OnErrorOperator;

import retrofit.RetrofitError;

import rx.Observable;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class BaseFragment extends Fragment {
    /**
     * A BehaviorSubject replays its last value, so a stream bound with takeUntil after onDestroy
     * has fired ends at once instead of staying open.
     */
    private BehaviorSubject<Void> destroySubject = BehaviorSubject.create();

    /**
     * The error is unwrapped one level: either e itself or its direct cause counts as a Retrofit
     * error. The login path is offered only for an HTTP 401 response, and only when
     * CCMeService.isAuthorized() returns true. Every other case, including a Retrofit error with
     * no response, shows the message with a plain OK.
     */
    protected void handleError(Throwable e) {
        RetrofitError retrofitError = null;

        if (e != null && e instanceof RetrofitError) {
            retrofitError = (RetrofitError) e;
        } else if (e.getCause() != null && e.getCause() instanceof RetrofitError) {
            retrofitError = (RetrofitError) e.getCause();
        }

        // TODO: Handle more stuff. Right now just assuming 401 => unauthorized
        if (retrofitError != null) {
            if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 401) {
                showErrorDialog(e.getMessage(), CCMeService.isAuthorized());
            } else {
                showErrorDialog(e.getMessage(), false);
            }
        } else {
            showErrorDialog(e.getMessage(), false);
        }
    }

    /**
     * The OK handler captures the login flag. When it is set, tapping OK casts the host to
     * BaseActivity and navigates to login, so in that case the fragment must be inside a
     * BaseActivity.
     */
    public void showErrorDialog(String error, final boolean login) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.dialog_error_title))
                .setMessage(error)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (login) {
                            NavigationHelper.navigateToLogin((BaseActivity) getActivity());
                        }
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    protected <T> Observable<T> bindNetworkResponse(Observable<T> o) {
        return bindNetworkResponse(o,true);
    }

    /**
     * doOnError sits after the lift, so handleError sees whatever error leaves OnErrorOperator.
     * The error still reaches the subscriber's onError whether or not hasErrorHandler is set.
     */
    protected <T> Observable<T> bindNetworkResponse(Observable<T> o, final boolean hasErrorHandler) {
        return bind(o)
                .lift(new OnErrorOperator<T>())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        if (hasErrorHandler) {
                            handleError(e);
                        }
                    }
                });
    }

    protected <T> Observable<T> bind(Observable<T> o) {
        return AndroidObservable.bindFragment(this, o)
                .takeUntil(destroySubject);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Emitting here completes every stream bound through bind, because takeUntil stops on the
        // first item from destroySubject.
        destroySubject.onNext(null);
    }
}
