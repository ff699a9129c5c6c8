/*
 * Non-cancelable dialog fragment that shows the EnvironmentChecker's progress as a status line
 * with an optional spinner. It is subscribed to EventBus from attach to detach. On each
 * EnvironmentStateEvent, delivered on the main thread, it hides its view, sets the text for the
 * new state, and reveals the view again after a delay, so a state that passes quickly is never
 * seen. The button only forwards to the host's RetryListener, and a checker set before the view is
 * created supplies the initial state.
 */
package com.soldetra.embrace.environment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldetra.embrace.R;
import com.soldetra.embrace.environment.state.EnvironmentStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnvironmentCheckDialog extends DialogFragment {
    private TextView statusText;
    private ProgressBar loader;
    private Button dismissButton;
    private EnvironmentChecker checker;
    private RetryListener listener;
    /**
     * Bound to the thread that creates the fragment. It queues the pending delayed show tasks.
     */
    private Handler handler = new Handler();

    public static EnvironmentCheckDialog newInstance() {
        return new EnvironmentCheckDialog();
    }

    private void updateState(EnvironmentState state) {
        View view = getView();
        if (view != null) view.setVisibility(View.GONE);
        if (loader != null) loader.setVisibility(View.GONE);
        // Cancels any show still pending from an earlier state, so an old task cannot reveal the
        // view early with the new text.
        handler.removeCallbacksAndMessages(null);

        // Before onCreateView has run, there are no views to update.
        if (statusText == null) {
            return;
        }

        // UNKNOWN and UNREGISTER set text but leave the view hidden. States with no case, such as
        // ERROR and NO_INTERNET_CONNECTIVITY, leave it hidden with the previous text.
        switch (state) {
            case UNKNOWN: {
                statusText.setText(R.string.envUnknown);
            }
            break;
            case NOT_SET:
                statusText.setText(R.string.envNotSet);
                showWithDelay(4000);
                break;
            case AWAITING_COMPATIBILITY:
                statusText.setText(R.string.envAwaitCompatibility);
                loader.setVisibility(View.VISIBLE);
                showWithDelay(4000);
                break;
            case INCOMPATIBLE: {
                statusText.setText(R.string.envNotSupported);
                showWithDelay(4000);
            }
            break;
            case COMPATIBLE: {
                statusText.setText(R.string.envCompatible);
                showWithDelay(4000);
            }
            break;
            case AWAITING_AUTHENTICATION:
                statusText.setText(R.string.envAwaitAuthentication);
                loader.setVisibility(View.VISIBLE);
                showWithDelay(4000);
                break;
            case AUTHENTICATED: {
                statusText.setText(R.string.envAuthenticated);
                showWithDelay(4000);
            }
            break;
            case UNAUTHENTICATED: {
                statusText.setText(R.string.envUnauthenticated);
                showWithDelay(4000);
            }
            break;
            case AWAITING_ENVIRONMENT_INFO:
                statusText.setText(R.string.envAwaitEnvInfo);
                loader.setVisibility(View.VISIBLE);
                showWithDelay(4000);
                break;
            case READY: {
                statusText.setText(R.string.envReady);
                // READY is shown at once instead of after the delay.
                showWithDelay(0);
            }
            break;
            case UNREGISTER: {
                statusText.setText(R.string.envUnregister);
            }
            break;
            default:
                break;
        }
    }

    public void showWithDelay(int delay) {
        // A zero delay runs the task synchronously. Any other value posts it in milliseconds, so
        // 4000 shows the view four seconds later unless a newer state cancels it first.
        if (delay == 0) {
            new ShowViewTask().run();
        } else {
            handler.postDelayed(new ShowViewTask(), delay);
        }
    }

    public void setListener(RetryListener listener) {
        this.listener = listener;
    }

    public void setChecker(final EnvironmentChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close the dialog. The button does not dismiss it
        // either.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_environment_check, container, false);

        statusText = view.findViewById(R.id.environment_state);
        loader = view.findViewById(R.id.environment_loader);
        dismissButton = view.findViewById(R.id.dialog_button);

        dismissButton.setOnClickListener(new ButtonClickListener());

        // Without a checker, the inflated text stays until the first state event arrives.
        if (checker != null) {
            updateState(checker.getState());
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateChanged(EnvironmentStateEvent event) {
        updateState(event.state);
    }

    public interface RetryListener {
        void onRetry();
    }

    private final class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onRetry();
        }
    }

    private final class ShowViewTask implements Runnable {
        @Override
        public void run() {
            // The view may be gone by the time a delayed task runs, so a null view is skipped.
            View view = getView();
            if (view != null) view.setVisibility(View.VISIBLE);
        }
    }
}
