/*
 * Screen that shows the current message text and passes its two button taps to the hosting
 * activity. onAttach takes the host as a MessagesFragmentListener. onCreateView inflates the
 * layout, wires the message and cancel buttons and adjusts the navigation drawer. onResume
 * refreshes the text from MainActivity each time the screen comes back. Taps reach the host only
 * while it is attached, because onDetach clears the listener reference.
 */
package jp.fenroria.maritime.ui.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;

import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.R;
import jp.fenroria.maritime.ui.BaseFragment;

public class MessagesFragment extends BaseFragment {

    private TextView txtMessage;


    /**
     * Null when the host does not implement the interface, and again after detach; both click
     * handlers check for null, so taps are then ignored.
     */
    private MessagesFragmentListener fragmentListener;

    public interface MessagesFragmentListener {
        void messageClick();
        void messageCancelClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MessagesFragment.MessagesFragmentListener) {
            fragmentListener = (MessagesFragment.MessagesFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_messages, container, false);

        txtMessage = viewById(rootView, R.id.text_message, TextView.class);

        // Calling findViewById on a button with that button's own id returns the same button, so
        // each helper sets the listener on the view it was given.
        btnMessageClick(viewById(rootView, R.id.button_message, MaterialButton.class));
        btnMessageCancelClick(viewById(rootView, R.id.button_CANCEL, MaterialButton.class));

        // Hides the login entry and shows the other drawer entries. getActivity() can be null when
        // the fragment is not attached, and then the menu is left unchanged.
        if (getActivity() != null) {
            NavigationView navView = getActivity().findViewById(R.id.nav_view);
            Menu menu = navView.getMenu();
            menu.findItem(R.id.nav_login).setVisible(false);
            menu.findItem(R.id.nav_home).setVisible(true);
            menu.findItem(R.id.nav_events).setVisible(true);
            menu.findItem(R.id.nav_messages).setVisible(true);
            menu.findItem(R.id.nav_operations).setVisible(true);
            menu.findItem(R.id.nav_devices).setVisible(true);
        }

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The cast assumes a MainActivity host. txtMessage is set in onCreateView, which runs
        // before onResume, and refreshing here picks up a message that changed while the screen
        // was away.
        MainActivity activity = (MainActivity) getContext();
        if (activity != null) {
            txtMessage.setText(activity.getMessage());
        }
    }

    private void btnMessageClick(Button button) {
        button.findViewById(R.id.button_message).setOnClickListener(btnMessageClickListener);
    }

    private void btnMessageCancelClick(Button button) {
        button.findViewById(R.id.button_CANCEL).setOnClickListener(btnMessageCancelClickListener);
    }

    /**
     * Both listeners are field initializers, so they exist from construction, before onCreateView
     * attaches them.
     */
    private final View.OnClickListener btnMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fragmentListener != null){
                fragmentListener.messageClick();
            }
        }
    };

    private final View.OnClickListener btnMessageCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fragmentListener != null){
                fragmentListener.messageCancelClick();
            }
        }
    };
}
