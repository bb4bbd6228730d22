/*
 * Lets the user pick one event from the activity's event list, then confirm or cancel the choice.
 * On view creation it reads the activity's selected event, fills a single-choice ListView through
 * EventListAdapter, and shows the selected event's time and name. Tapping a row only stores that
 * event in eventData and redraws the list. OK writes eventData back to the activity and notifies
 * the host, while Cancel only notifies the host. The navigation drawer items are also adjusted by
 * the SYSTEM_TYPE setting.
 */
package jp.fenroria.maritime.ui.events;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.DateTimeFormat;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.R;
import jp.fenroria.maritime.ui.BaseFragment;

public class EventsFragment extends BaseFragment
{
	/**
	 * Event waiting for confirmation. It is seeded from the activity's selection in onCreateView,
	 * replaced on each row tap, and handed to the adapter as its preselected event.
	 */
	private EntityEvent eventData = null;
	private EventListAdapter adapter = null;
	private ListView listView;
	/**
	 * Host callback, set only when the attached context implements EventsFragmentListener and
	 * cleared on detach, so every call site checks it for null.
	 */
	private EventsFragmentListener fragmentListener;


	// interface
	public interface EventsFragmentListener
	{
		void eventClick();
		void eventCancelClick();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if(context instanceof EventsFragmentListener)
		{
			fragmentListener = (EventsFragmentListener) context;
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		fragmentListener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_events, container, false);

		// 選択済みイベントの取得
		MainActivity activity = (MainActivity) this.getContext();
		if (activity != null)
		{
			eventData = activity.getSelectedEvent();
		}

		// 一覧イベントの設定
		this.listView = this.viewById(view, R.id.event_lst, ListView.class);
		this.listView.setOnItemClickListener(this.ItemClickListener);
		// Must run after listView is assigned, because showEvents configures that view.
		this.showEvents();

		// 選択されたイベント名と時刻を表示
		TextView textView = this.viewById(view, R.id.text_event, TextView.class);
		if(activity.getDate() != null)
		{
			Log.d(AppCommon.Tag, "EventFragment " + DateTimeFormat.forPattern(activity.getDate(), "yyyy/MM/dd HH:mm:ss"));
			// The time as HH:mm is followed directly by the selected event's name, with no
			// separator in between.
			textView.setText(DateTimeFormat.forPattern(activity.getDate(), "HH:mm") + activity.getSelectedEvent().getName());
		}

		// イベント確定、キャンセル
		view.findViewById(R.id.button_OK).setOnClickListener(btnEventClickListener);
		view.findViewById(R.id.button_CANCEL).setOnClickListener(btnEventCancelClickListener);

		// ナビゲーションメニュー表示
		if(activity != null)
		{
			// Menu items change only when SYSTEM_TYPE is present. Login is hidden; home, events,
			// operations and devices are shown. Messages is hidden for the value "1" and shown for
			// any other value.
			String system_type = activity.getApplicationSettings().get("SYSTEM_TYPE");

			if(system_type != null)
			{
				if(this.getActivity() != null)
				{
					NavigationView navigationView = this.getActivity().findViewById(R.id.nav_view);
					Menu menu = navigationView.getMenu();
					MenuItem item = menu.findItem(R.id.nav_login);
					item.setVisible(false);
					item = menu.findItem(R.id.nav_home);
					item.setVisible(true);
					item = menu.findItem(R.id.nav_events);
					item.setVisible(true);
					if(system_type.equals("1"))
					{
						item = menu.findItem(R.id.nav_messages);
						item.setVisible(false);
					}
					else
					{
						item = menu.findItem(R.id.nav_messages);
						item.setVisible(true);
					}
					item = menu.findItem(R.id.nav_operations);
					item.setVisible(true);
					item = menu.findItem(R.id.nav_devices);
					item.setVisible(true);
				}
			}
		}

		return view;
	}

	private void showEvents()
	{
		MainActivity activity = (MainActivity) this.getContext();
		if(activity == null) return;

		// 一覧
		List<EntityEvent> items = activity.getEvents();
		// The adapter gets the activity's own list, so a clicked row position indexes the same
		// list that ItemClickListener reads from.
		this.adapter = new EventListAdapter(
				activity, R.layout.layout_linear_events, items, eventData);

		// 選択モードを単一選択に変更
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// リストビューに、アダプターのデータをセットします。
		listView.setAdapter(this.adapter);
		// Rows are separated by a white divider one pixel high.
		listView.setDivider(new ColorDrawable(Color.WHITE));
		listView.setDividerHeight(1);
	}


	private final AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			// 選択したアイテムのデータ
			MainActivity activity = (MainActivity) EventsFragment.this.getContext();
			if (activity != null)
			{
				// The row is read again from the activity's list by position. notifyDataSetChanged
				// then makes getView redraw the radio icons against the new checked position.
				EventsFragment.this.eventData = activity.getEvents().get(position);
				EventsFragment.this.adapter.notifyDataSetChanged();
			}
		}
	};

	/** イベント選択ボタン押下イベント */
	private final View.OnClickListener btnEventClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			MainActivity activity = (MainActivity) EventsFragment.this.getContext();
			// With no tapped or preselected event, OK only shows a short toast; the activity and
			// the host are left untouched.
			if(eventData == null)
			{
				Toast.makeText(activity, "選択されていません", Toast.LENGTH_SHORT).show();
				return;
			}
			if (activity != null)
			{
				activity.setSelectedEvent(eventData);
			}
			if(fragmentListener != null)
			{
				fragmentListener.eventClick();
			}
		}
	};

	/** イベント選択キャンセルボタン押下イベント */
	private final View.OnClickListener btnEventCancelClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if(fragmentListener != null)
			{
				// Cancel leaves both eventData and the activity's selection unchanged.
				fragmentListener.eventCancelClick();
			}
		}
	};
}
