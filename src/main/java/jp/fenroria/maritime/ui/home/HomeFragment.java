/*
 * Main dashboard showing GPS state, speed, course, the selected operation, its announcements, the
 * area and event names and the current warning, all read from MainActivity. onCreateView binds the
 * views and applies the font. onResume starts a WarningScrollThread and a daemon Timer that posts
 * a refresh to timerHandler every second. onPause cancels and nulls the timer and stops the
 * thread. The refresh also moves to the messages screen while the message status lies strictly
 * between Unsent and Read. It shows the outbound and return buttons until a round trip is chosen,
 * and their clicks are passed to the host listener.
 */
package jp.fenroria.maritime.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.R;
import jp.fenroria.maritime.gps.NmeaMessage;
import jp.fenroria.maritime.ui.BaseFragment;
import jp.fenroria.maritime.ui.messages.MessageStatus;
import jp.fenroria.maritime.ui.operations.Operation;
import jp.fenroria.maritime.ui.operations.RoundTrip;

public class HomeFragment extends BaseFragment
{
	/**
	 * Host callback, set only if the attached context implements HomeFragmentListener and cleared
	 * on detach.
	 */
	private HomeFragmentListener fragmentListener;

	// UI declares
	private ImageView imgGps;
	private TextView txtSpeed;
	private TextView txtDirection;
	private ConstraintLayout constraintAnnounce;
	private TextView txtDestination;
	private TextView txtCurrentAnnounce;
	private TextView txtNextAnnounce;
	private TextView txtAreaName;
	private TextView txtEventName;
	private Button btnOff;
	private Button btnOn;
	private ConstraintLayout constraintWarning;
	private TextView txtWarning;

	/**
	 * Non-null only between onResume and onPause. The posted refresh returns early once it is
	 * null, so a refresh queued just before pause does nothing.
	 */
	private Timer timer = null;
	/**
	 * Bound to the looper of the thread that creates the fragment. Each timer tick is moved onto
	 * that thread so the views can be updated there.
	 */
	private final Handler timerHandler = new Handler();
	/**
	 * Created and started on each resume, and stopped through dead() on pause.
	 */
	private WarningScrollThread workerThread = null;

	// interface
	public interface HomeFragmentListener
	{
		void onClick();

		void offClick();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if(context instanceof HomeFragmentListener)
		{
			fragmentListener = (HomeFragmentListener) context;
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
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		MainActivity activity = (MainActivity) getContext();

		// The font is loaded from the app's assets on each view creation and applied to the titles
		// and values below.
		Typeface typeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/NotoSans-Italic.ttf");

		// GPS状態用イメージ
		this.imgGps = this.viewById(view, R.id.image_gps, ImageView.class);

		// 船速
		this.txtSpeed = this.viewById(view, R.id.text_speed, TextView.class);
		// text_speedにクリックリスナーを設定
		txtSpeed.findViewById(R.id.text_speed).setOnClickListener(btnSpeedUnitClickListener);
		// 船向
		this.txtDirection = this.viewById(view, R.id.text_direction, TextView.class);
		this.txtSpeed.setTypeface(typeface);
		this.txtDirection.setTypeface(typeface);

		// 運航名
		TextView txtOperation = this.viewById(view, R.id.text_operation, TextView.class);
		txtOperation.setTypeface(typeface);
		// The operation name is set only here; the timer refresh does not rewrite it.
		if(activity != null)
		{
			Operation operation = activity.getSelectedOperation();
			if (operation != null)
			{
				txtOperation.setText(operation.getName());
			}
		}

		this.constraintAnnounce = this.viewById(view, R.id.announce_constraint, ConstraintLayout.class);

		// 目的地
		TextView textView = this.viewById(view, R.id.title_destination, TextView.class);
		textView.setTypeface(typeface);
		this.txtDestination = this.viewById(view, R.id.text_destination, TextView.class);
		this.txtDestination.setTypeface(typeface);

		// 現在の音声案内
		textView = this.viewById(view, R.id.title_current_announce, TextView.class);
		textView.setTypeface(typeface);
		this.txtCurrentAnnounce = this.viewById(view, R.id.text_current_announce, TextView.class);
		this.txtCurrentAnnounce.setTypeface(typeface);

		// 次の音声案内
		textView = this.viewById(view, R.id.title_next_announce, TextView.class);
		textView.setTypeface(typeface);
		this.txtNextAnnounce = this.viewById(view, R.id.text_next_announce, TextView.class);
		this.txtNextAnnounce.setTypeface(typeface);

		// エリア名
		textView = this.viewById(view, R.id.title_area_name, TextView.class);
		textView.setTypeface(typeface);
		this.txtAreaName = this.viewById(view, R.id.text_area_name, TextView.class);
		this.txtAreaName.setTypeface(typeface);

		// イベント名
		textView = this.viewById(view, R.id.title_event_name, TextView.class);
		textView.setTypeface(typeface);
		this.txtEventName = this.viewById(view, R.id.text_event_name, TextView.class);
		this.txtEventName.setTypeface(typeface);

		// 往路往復のボタン
		this.btnOff = this.viewById(view, R.id.button_off, Button.class);
		this.btnOn = this.viewById(view, R.id.button_on, Button.class);
		btnOff.findViewById(R.id.button_off).setOnClickListener(btnOffClickListener);
		btnOn.findViewById(R.id.button_on).setOnClickListener(btnOnClickListener);
		// Both route buttons start hidden. The refresh shows them only when the selected operation
		// has route points and no round trip has been chosen yet.
		btnOff.setVisibility(View.INVISIBLE);
		btnOn.setVisibility(View.INVISIBLE);

		// 警報
		this.constraintWarning = this.viewById(view, R.id.warning_constraint, ConstraintLayout.class);
		txtWarning = this.viewById(view, R.id.text_warning, TextView.class);
		txtWarning.setSingleLine();

		// ナビゲーションメニュー表示
		if(activity != null)
		{
			// Uses the same drawer rules as the events screen: messages is hidden only when
			// SYSTEM_TYPE is "1".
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

	/** 船速表示の単位をクリックしたときの処理 */
	private final View.OnClickListener btnSpeedUnitClickListener = new View.OnClickListener()
	{
		// Toggles the unit between 0, shown as km/h, and 1, shown as knots; any other stored value
		// is left alone. The speed label changes on the next timer tick, not here.
		@Override
		public void onClick(View v)
		{
			MainActivity activity = (MainActivity) HomeFragment.this.getContext();
			if(activity != null)
			{
				if(activity.getSpeedUnit() == 0)
				{
					activity.setSpeedUnit(1);
				}
				else if(activity.getSpeedUnit() == 1)
				{
					activity.setSpeedUnit(0);
				}
			}
		}
	};

	/** 往路開始ボタンクリックイベント */
	private final View.OnClickListener btnOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Hidden at once so a second tap cannot follow. The next tick shows the buttons again
			// only while the activity's round trip is still Unknown.
			btnOff.setVisibility(View.INVISIBLE);
			btnOn.setVisibility(View.INVISIBLE);
			if(fragmentListener != null)
			{
				fragmentListener.onClick();
			}
		}
	};

	/** 復路開始ボタンクリックイベント */
	private final View.OnClickListener btnOffClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Hidden the same way as the outbound button, then the return choice is passed to the
			// host.
			btnOff.setVisibility(View.INVISIBLE);
			btnOn.setVisibility(View.INVISIBLE);
			if(fragmentListener != null)
			{
				fragmentListener.offClick();
			}
		}
	};


	@SuppressLint("DefaultLocale")
	@Override
	public void onResume()
	{
		super.onResume();

		// バックグランドスレッドを起動 (onPause stops it, so each resume starts a new one)
		this.workerThread = new WarningScrollThread(this.getContext());
		this.workerThread.start();

		try
		{
			// The null check stops a second timer from being scheduled while one exists. The first
			// tick fires after 1000 ms, then every 1000 ms.
			if(this.timer == null)
			{
				// A daemon timer, so its thread does not keep the process alive on its own.
				this.timer = new Timer(true);
				this.timer.schedule(
					new TimerTask()
					{
						@Override
						public void run()
						{
							// TimerTask runs on the timer's own thread, so all view work is posted
							// to timerHandler rather than done here.
							timerHandler.post(
						new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									if(HomeFragment.this.timer == null) return;

									MainActivity activity = (MainActivity) HomeFragment.this.getContext();
									if (activity == null) return;

									NmeaMessage nmea = activity.getNmeaMessage();
									if(nmea == null) return;

									// True when the status id lies strictly between those of
									// Unsent and Read, with both comparisons always evaluated. In
									// that case the app navigates to messages, and the rest of
									// this tick still runs.
									boolean messageLoad = MessageStatus.Unsent.getId() < activity.getMessageStatus().getId() &
											activity.getMessageStatus().getId() < MessageStatus.Read.getId();

									if(messageLoad)
									{
										NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
										navController.navigate(R.id.action_nav_home_to_nav_messages);
									}

									// GPS状態確認
									if(nmea.Status == 0)
									{
										// GPの停止状態
										HomeFragment.this.imgGps.setImageResource(R.drawable.ic_gps_off);
									}
									else if(nmea.Status == 1)
									{
										// GPS切断状態
										HomeFragment.this.imgGps.setImageResource(R.drawable.ic_gps_not_fixed);
									}
									else if(nmea.Status == 2)
									{
										// GPS接続状態
										long sec = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())%2;
										// While GPS is connected, the icon alternates on whole
										// seconds: an even epoch second shows fixed, an odd one
										// not fixed. With the one-second tick this makes the icon
										// blink.
										if(sec == 0)
											HomeFragment.this.imgGps.setImageResource(R.drawable.ic_gps_fixed);
										else
											HomeFragment.this.imgGps.setImageResource(R.drawable.ic_gps_not_fixed);
									}

									// 画面更新
									if(activity.getSpeedUnit() == 0)
										HomeFragment.this.txtSpeed.setText(nmea.Speed.toString() + " km/h");
									else if(activity.getSpeedUnit() == 1)
									{
										// Speed is treated as km/h and divided by 1.852 to get
										// knots. For example, 18.52 km/h becomes "10.0 knot", with
										// one decimal place.
										double speedKnotAsDouble = nmea.Speed/1.852;
										HomeFragment.this.txtSpeed.setText(String.format("%.1f",speedKnotAsDouble) + " knot");
									}
									// Colours arrive as strings for Color.parseColor, which throws
									// on a value it cannot parse. The catch below then logs the
									// error and skips the rest of this tick.
									HomeFragment.this.txtSpeed.setTextColor(Color.parseColor(activity.getSpeedTextColor()));
									HomeFragment.this.txtSpeed.setBackgroundColor(Color.parseColor(activity.getSpeedBackgroundColor()));
									HomeFragment.this.txtDirection.setText(nmea.Course.toString());
									// Destination and current announcement are set every tick
									// here. They may be overwritten below when an operation is
									// selected.
									HomeFragment.this.txtDestination.setText(activity.getDestination());
									HomeFragment.this.txtCurrentAnnounce.setText(activity.getSoundName0());
									HomeFragment.this.txtNextAnnounce.setText(activity.getSoundName1());
									HomeFragment.this.txtAreaName.setText(activity.getAreaName());
									HomeFragment.this.txtEventName.setText(activity.getEventName());

									Operation operation = activity.getSelectedOperation();
									if(operation != null)
									{
										// 往路割り当てボタンの表示制御
										if( operation.getRoute() != null &&
												(operation.getRoute().getOnPoints() != null | operation.getRoute().getOffPoints() != null))
										{
											int onCount = 0;
											int offCount = 0;
											// Each count is 1 if that list has any point and 0
											// otherwise. The buttons are considered only when at
											// least one list is non-empty.
											onCount = operation.getRoute().getOnPoints().size() > 0 ? 1 : 0;
											offCount = operation.getRoute().getOffPoints().size() > 0 ? 1 : 0;
											if((onCount | offCount) != 0)
											{
												RoundTrip roundTrip = activity.getCurrentRoundTrip();
												// Unknown shows both buttons so the user can choose;
												// WayTo and WayBack hide them. Any other value
												// leaves visibility as it was.
												if(roundTrip == RoundTrip.Unknown)
												{
													// 未設定
													HomeFragment.this.btnOff.setVisibility(View.VISIBLE);
													HomeFragment.this.btnOn.setVisibility(View.VISIBLE);
												}
												else if(roundTrip == RoundTrip.WayTo)
												{
													// 行きに設定済み
													HomeFragment.this.btnOff.setVisibility(View.INVISIBLE);
													HomeFragment.this.btnOn.setVisibility(View.INVISIBLE);
												}
												else if(roundTrip == RoundTrip.WayBack)
												{
													// 戻りに設定済み
													HomeFragment.this.btnOff.setVisibility(View.INVISIBLE);
													HomeFragment.this.btnOn.setVisibility(View.INVISIBLE);
												}
											}
										}


										// メッセージによって状態が変化
										if(activity.getDestination() != null)
										{
											HomeFragment.this.txtDestination.setText(activity.getDestination());
										}
										if(activity.getCurrentAnnounce() != null)
										{
											HomeFragment.this.txtCurrentAnnounce.setText(activity.getCurrentAnnounce());
										}
										// 音声案内の時の色変更
										if(activity.getAnnounceTextColor() != null)
										{
											HomeFragment.this.txtCurrentAnnounce.setTextColor(Color.parseColor(activity.getAnnounceTextColor()));
										}
										if(activity.getAnnounceBackColor() != null)
										{
											HomeFragment.this.constraintAnnounce.setBackgroundColor(Color.parseColor(activity.getAnnounceBackColor()));
										}
										// 次の音声案内の距離表示を変更
										if(activity.getNextAnnounce() != null)
										{
											// An empty distance shows "-- m". Otherwise the string
											// is parsed as a number and shown with one decimal,
											// e.g. "12.34" becomes "12.3 m". A non-numeric string
											// throws and ends the tick in the catch.
											if(activity.getNextAnnounce().isEmpty())
											{
												HomeFragment.this.txtNextAnnounce.setText("-- m");
											}
											else
											{
												HomeFragment.this.txtNextAnnounce.setText(String.format("%.1f",Double.parseDouble(activity.getNextAnnounce())) + " m");
											}
										}
									}

									// With no warning text, the warning area uses fixed default
									// text and background colours. Otherwise the activity's
									// colours are used when non-empty, with the same defaults as
									// fallback.
									if(activity.getVisibleWarningText().isEmpty())
									{
										HomeFragment.this.txtWarning.setText(activity.getVisibleWarningText());
										HomeFragment.this.txtWarning.setTextColor(Color.parseColor("#442C2E"));
										HomeFragment.this.constraintWarning.setBackgroundColor(Color.parseColor("#FFFFFF"));
									}
									else
									{
										HomeFragment.this.txtWarning.setText(activity.getVisibleWarningText());
										if(activity.getWarningTextColor() != null && !activity.getWarningTextColor().isEmpty())
										{
											HomeFragment.this.txtWarning.setTextColor(Color.parseColor(activity.getWarningTextColor()));
										}
										else
										{
											HomeFragment.this.txtWarning.setTextColor(Color.parseColor("#442C2E"));
										}
										if(activity.getWarningBackgroundColor() != null && !activity.getWarningBackgroundColor().isEmpty())
										{
											HomeFragment.this.constraintWarning.setBackgroundColor(Color.parseColor(activity.getWarningBackgroundColor()));
										}
										else
										{
											HomeFragment.this.constraintWarning.setBackgroundColor(Color.parseColor("#FFFFFF"));
										}
									}
								}
								catch (Exception e)
								{
									// A failure in one tick is only logged, so later ticks still
									// run.
									Log.e(AppCommon.Tag, e.getMessage(), e);
								}
							}
						}
					);
					}
				}
			, 1000, 1000);
			}
		}
		catch(Exception e)
		{
			Log.e(AppCommon.Tag, e.getMessage(), e);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Relies on onResume having run first, because timer and workerThread are created there.
		this.timer.cancel();
		// 再開時にタイマーを作り直せるように破棄
		this.timer = null;
		// Stops the thread started in onResume; the next resume creates a fresh one.
		this.workerThread.dead();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
