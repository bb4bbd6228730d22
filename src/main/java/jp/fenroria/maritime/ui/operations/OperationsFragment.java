/*
 * Lets the user choose one operation from the route files in the operation folder and hands the
 * choice back to the host activity. On view creation it reads the currently selected operation
 * from MainActivity, loads every route file and its area file into the list, and shows them with
 * that operation preselected. A row click only records the pick and redraws the list. OK stores
 * the pick in MainActivity and then notifies the listener, while Cancel notifies without storing.
 * The host gets these callbacks only if it implements OperationsFragmentListener.
 */
package jp.fenroria.maritime.ui.operations;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.R;
import jp.fenroria.maritime.ui.BaseFragment;

public class OperationsFragment extends BaseFragment {

    /**
     * Implemented by the host activity; onAttach picks it up and onDetach clears it, so callbacks
     * are skipped while detached.
     */
    public interface OperationsFragmentListener {
        void operationClick();
        void operationCancelClick();
    }

    private ListView listView;
    private OperationsFragmentListener fragmentListener;
    /**
     * Current pick: first the activity's saved selection, then replaced by each row click; null
     * means nothing is chosen.
     */
    private Operation operation = null;
    /**
     * The same list instance is given to the adapter, so what getOperations refills in place is
     * what the adapter displays.
     */
    private final ArrayList<Operation> operations = new ArrayList<>();

    private OperationListAdapter adapter = null;
    private final AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            operation = operations.get(position);
            // Redraw so that getView moves the radio icon to the row the ListView now reports as
            // checked.
            adapter.notifyDataSetChanged();
        }
    };

    private final View.OnClickListener btnOperationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity context = (MainActivity)getContext();

            // OK with nothing chosen only shows a toast; the activity and the listener are not
            // touched.
            if (operation == null) {
                Toast.makeText(context, "選択されていません", Toast.LENGTH_SHORT).show();
                return;
            }

            if (context != null) {
                context.setSelectedOperation(operation);
            }

            if (fragmentListener != null) {
                fragmentListener.operationClick();
            }
        }
    };

    private final View.OnClickListener btnOperationCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fragmentListener != null) {
                fragmentListener.operationCancelClick();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OperationsFragmentListener) {
            fragmentListener = (OperationsFragmentListener) context;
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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_operations, container, false);
        MainActivity context = (MainActivity)getContext();

        if (context != null) {
            operation = context.getSelectedOperation();
        }

        listView = viewById(rootView, R.id.route_lst, ListView.class);
        listView.setOnItemClickListener(ItemClickListener);

        // Loading must come before showOperations so that the adapter is built over the filled
        // list.
        getOperations();
        showOperations();

        rootView.findViewById(R.id.button_OK).setOnClickListener(btnOperationClickListener);
        rootView.findViewById(R.id.button_CANCEL).setOnClickListener(btnOperationCancelClickListener);

        // メニュー更新
        if (context != null) {
            HashMap<String, String> applicationSettings = context.getApplicationSettings();
            String systemType;

            systemType = applicationSettings.get("SYSTEM_TYPE");

            if (systemType != null && getActivity() != null) {
                // SYSTEM_TYPEがnullだったら更新しない
                NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                navigationView.getMenu().findItem(R.id.nav_login).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_home).setVisible(true);
                navigationView.getMenu().findItem(R.id.nav_events).setVisible(true);
                // SYSTEM_TYPE "1" hides the messages item and any other non-null value shows it;
                // login is hidden and the other listed items are shown in both cases.
                if (systemType.equals("1")) {
                    navigationView.getMenu().findItem(R.id.nav_messages).setVisible(false);
                } else {
                    navigationView.getMenu().findItem(R.id.nav_messages).setVisible(true);
                }
                navigationView.getMenu().findItem(R.id.nav_operations).setVisible(true);
                navigationView.getMenu().findItem(R.id.nav_devices).setVisible(true);
            }
        }

        return rootView;
    }

    private void getOperations() {
        // Cleared first because onCreateView runs again whenever the view is recreated, which
        // would otherwise duplicate the entries.
        operations.clear();

        File dir = new File(AppCommon.OPERATION_DIR);

        if (!dir.exists()){
	        if (getActivity() != null) {
                Toast.makeText(getActivity().getApplicationContext(), "operationフォルダがありません", Toast.LENGTH_LONG).show();

            }
            return;
        }

        // Matches any name that contains the suffix anywhere, not only names ending with it.
        File[] files_r = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String fileName) {
                return fileName.contains(RouteFile.ROUTE_FILENAME);
            }
        });

        // listFiles returns null when the path cannot be listed, for example when it is a plain
        // file.
        if (files_r == null) return;

        // Each route file is paired with the area file of the same name, since listFiles returns
        // them in no guaranteed order.
        for (int i = 0; i < files_r.length; i++) {
            Operation operation = new Operation();
            // The operation name is the file name with the suffix removed, so "harbor_R.txt" gives
            // "harbor"; replace removes every occurrence.
            operation.setName(files_r[i].getName().replace(RouteFile.ROUTE_FILENAME, ""));

            RouteReader routeReader = new RouteReader();
            Route route = routeReader.read(files_r[i]);
            operation.setRoute(route);

            AreaReader areaReader = new AreaReader();
            operation.setAreas(areaReader.read(new File(dir, operation.getName() + AreaFile.AREA_FILENAME)));

            operations.add(operation);
        }
    }

    private void showOperations() {
        MainActivity context = (MainActivity) getContext();

        // Without an attached context no adapter is built and the list stays empty.
        if (context == null) return;

        // The current pick is passed in only here; later clicks are shown through the ListView's
        // checked position instead.
        adapter= new OperationListAdapter(context, R.layout.layout_linear_operations, operations, operation);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(Color.WHITE));
        listView.setDividerHeight(1);
    }
}
