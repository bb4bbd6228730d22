/*
 * Parses the reply to a location request, pushes message and warning-event state into
 * MainActivity, then sets off sounds, warning actions and Patlite writes over Bluetooth. The reply
 * is comma-separated KEY=VALUE pairs, and run works through it in a fixed order: message fields,
 * check time, the event list, the banner text, then one mode picked by the priorities table. It
 * then runs the factory actions for that mode, and finally plays one sound and makes one Patlite
 * write per active event. The event list lives in the activity, so the later steps read whatever
 * the activity holds after parsing. WritePatlite is the only path to the Bluetooth device and
 * opens and closes its own connection on every call.
 */
package jp.fenroria.maritime.net;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.AsyncBluetooth;
import jp.fenroria.maritime.AsyncPlaySound;
import jp.fenroria.maritime.DateTimeFormat;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.R;
import jp.fenroria.maritime.external.patlite.EntitySignals;
import jp.fenroria.maritime.external.patlite.IPatliteAction;
import jp.fenroria.maritime.external.patlite.PatliteActionFactory;
import jp.fenroria.maritime.external.warning.IWarningAction;
import jp.fenroria.maritime.external.warning.WarningActionFactory;
import jp.fenroria.maritime.ui.events.EventMode;
import jp.fenroria.maritime.ui.events.WarningEventData;
import jp.fenroria.maritime.ui.messages.MessageStatus;

/**
 * run and WritePatlite both cast the stored activity to MainActivity, so constructing this with
 * any other Activity makes them throw ClassCastException.
 */
public class HttpCallbackLocation implements IHttpCallback {
	
	private final Activity activity;
	
	public HttpCallbackLocation(Activity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Ranking run uses to choose a single mode when several events are active: a lower index wins,
	 * e.g. EARTHQUAKE at 0 beats CAR_NEAR at 5. A mode absent from this array is never selected,
	 * and reordering entries changes which warning and Patlite action fires.
	 */
	private final static EventMode[] priorities = {
		EventMode.EARTHQUAKE
	,	EventMode.TSUNAMI
	,	EventMode.AIS_MODE_IN_AREA_S
	,	EventMode.RT_MODE_IN_AREA_S
	,	EventMode.INTERSECT_MODE
	,	EventMode.CAR_NEAR
	,	EventMode.AIS_MODE_IN_AREA_A
	,	EventMode.RT_MODE_IN_AREA_A
	,	EventMode.AIS_APPROACH_ADVISORY
	,	EventMode.AIS_APPROACH_WARNING
	,	EventMode.RADAR_APPROACH_ADVISORY
	,	EventMode.RADAR_APPROACH_WARNING
	,	EventMode.WARING_MODE_DANGEROUS_AREA
	,	EventMode.AIS_MODE_IN_AREA_C
	,	EventMode.RT_MODE_IN_AREA_C
	,	EventMode.ESTIMATE_MODE_AIS
	,	EventMode.ESTIMATE_MODE_RT
	,	EventMode.CAMERA_MODE_NO1
	,	EventMode.CAMERA_MODE_NO2
	,	EventMode.CAMERA_MODE_NO3
	,	EventMode.CAMERA_MODE_NO4
	};
	
	@Override
	public boolean run(String data) {
		if (data.contains("<<ERROR>>"))
			return false;
		
		Map<String, String> mapData = new HashMap<String, String>();
		
		// Limit -1 keeps trailing empty strings, so "KEY=" yields an empty value instead of
		// vanishing; a value containing a comma is cut at that comma.
		String[] values = data.split(",", -1);
		for (String value : values) {
			// A piece with no '=' or with two, such as "A=b=c", does not split into exactly 2
			// parts and is skipped; a repeated key keeps its last value.
			String[] keyValue = value.split("=", -1);
			if (keyValue.length != 2)
				continue;
			mapData.put(keyValue[0], keyValue[1]);
		}
		
		MainActivity activity = (MainActivity)this.activity;
		
		String read = mapData.get("MSG_ID");
		if (read == null)
			return false;
		activity.setMessageId(Integer.valueOf(read));

		read = mapData.get("RECV_MSG");
		if (read == null)
			return false;
		activity.setMessage(mapData.get("RECV_MSG"));
		
		read = mapData.get("MSG_STATE");
		if (read == null)
			return false;
		activity.setMessageStatus(MessageStatus.valueOf(Integer.valueOf(read)));
		
		// Sending and Unread both play the message sound and start a MESSAGE request given Unread.
		// The sound uses execute(), which runs on AsyncTask's serial executor, while the request
		// goes to the thread pool so it does not wait behind sounds. A failure to start the
		// request is only logged.
		if (activity.getMessageStatus() == MessageStatus.Sending
		||  activity.getMessageStatus() == MessageStatus.Unread) {
			AsyncPlaySound task = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "メッセージ.wav");
			task.execute();
			
			AsyncMessage asyncMessage = new AsyncMessage(this.activity, RequestCode.MESSAGE);
			asyncMessage.SetMessageData(MessageStatus.Unread);
			try {
				asyncMessage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			catch (Exception ie) { Log.e(AppCommon.Tag, ie.getMessage(), ie); }
		}
		
		read = mapData.get("CHECK_DATETIME");
		if (read == null)
			return false;
		// Parsed with a fixed 14-digit pattern: year, month, day, hour, minute and second with no
		// separators.
		activity.setWarningCheckDate(DateTimeFormat.forPattern(read, "yyyyMMddHHmmss"));
		
		read = mapData.get("COUNT");
		if (read == null)
			return false;
		int readCount = Integer.valueOf(read);
		// The activity's event list is replaced only when COUNT is positive. With COUNT=0, events
		// from an earlier reply remain and still drive the text, priority and sounds below. If an
		// event key is missing partway, run returns with the list cleared and only partly
		// refilled.
		if (readCount > 0) {
			activity.clearWarningEvents();
			for (int i = 0; i < readCount; i++)
			{
				// Builds the zero-padded key suffix: i=3 gives "%2s" -> " 3" -> "03", so keys read
				// EVENT_CODE03 and so on; from 100 upward the suffix is three digits.
				String index = String.format("%2s", String.valueOf(i)).replace(" ", "0");

				int event_code;
				read = mapData.get("EVENT_CODE" + index);
				if (read == null)
					return false;
				event_code = Integer.valueOf(read);

				int event_mode;
				read = mapData.get("EVENT_MODE" + index);
				if (read == null)
					return false;
				event_mode = Integer.valueOf(read);
				
				String event_name;
				event_name = mapData.get("EVENT_NAME" + index);
				if (event_name == null)
					return false;
				// Area modes are tagged by source so the banner can tell them apart:
				// AIS_MODE_IN_AREA_S/A/C names gain "(AIS)", RT_MODE_IN_AREA_S/A/C names gain
				// "(RT)", and every other mode keeps the name as sent.
				if (event_mode == EventMode.AIS_MODE_IN_AREA_S.getId())
					event_name += "(AIS)";
				else if (event_mode == EventMode.AIS_MODE_IN_AREA_A.getId())
					event_name += "(AIS)";
				else if (event_mode == EventMode.AIS_MODE_IN_AREA_C.getId())
					event_name += "(AIS)";
				else if (event_mode == EventMode.RT_MODE_IN_AREA_S.getId())
					event_name += "(RT)";
				else if (event_mode == EventMode.RT_MODE_IN_AREA_A.getId())
					event_name += "(RT)";
				else if (event_mode == EventMode.RT_MODE_IN_AREA_C.getId())
					event_name += "(RT)";

				int event_count;
				read = mapData.get("EVENT_COUNT" + index);
				if (read == null)
					return false;
				event_count = Integer.valueOf(read);
				
				// EVENT_COUNT becomes the value later read back as getAccrualCount; an event with
				// 0 stays in the list but is skipped by each of the three loops below.
				WarningEventData warningEvent = new WarningEventData(
						event_code,
						event_name,
						event_mode,
						event_count);
				
				activity.setWarningEvent(warningEvent);
			}
		}
		
		StringBuilder warningMsg = new StringBuilder();
		warningMsg.append("　");
		
		for (WarningEventData warningEvent : activity.getWarningEvents())
		{
			if (warningEvent.getAccrualCount() == 0)
				continue;
			
			if (!warningMsg.toString().isEmpty())
				warningMsg.append("　");
			
			warningMsg.append(warningEvent.getName());
		}
		
		if (!warningMsg.toString().isEmpty())
			warningMsg.append("　");
		
		activity.setWarningText(warningMsg.toString());
		
		// Pick the active mode with the highest priority (lowest index in priorities)
		int selectedWarningMode = -1;
		// Holds the winning mode id and its index in priorities. If no active event matches any
		// entry, both stay -1, and -1 is what both factories receive.
		int selectedWarningModeIndex = -1;
		for (WarningEventData warningEvent : activity.getWarningEvents())
		{
			if (warningEvent.getAccrualCount() == 0)
				continue;

			int index = 0;
			for (EventMode priority : priorities)
			{
				// With active events TSUNAMI (index 1) then AIS_MODE_IN_AREA_A (index 6), the
				// first sets index 1 and the second fails 1 >= 6, so TSUNAMI stays selected; only
				// an equal or lower index replaces the current choice.
				if (warningEvent.getMode() == priority.getId())
				{
					if (selectedWarningModeIndex == -1)
					{
						selectedWarningMode = priority.getId();
						selectedWarningModeIndex = index;
					}
					else if (selectedWarningModeIndex >= index)
					{
						selectedWarningMode = priority.getId();
						selectedWarningModeIndex = index;
					}
				}
				index++;
			}
		}

		WarningActionFactory warningActionFactory = new WarningActionFactory();
		PatliteActionFactory patliteActionFactory = new PatliteActionFactory();
		
		// Only the selected mode gets a warning action and a Patlite action; a null from either
		// factory, for example for -1, means no action of that kind.
		IWarningAction warningAction = warningActionFactory.getInstance(selectedWarningMode);
		if (warningAction != null)
			warningAction.run(this.activity, activity);
		
		IPatliteAction patliteAction = patliteActionFactory.getInstance(selectedWarningMode);
		EntitySignals signals = null;
		if (patliteAction != null)
			signals = patliteAction.run(this.activity, activity, selectedWarningMode);
		// Each reply first sends a frame with the flag off and both signals 0x3F, then the
		// selected mode's signals with the flag on, if the Patlite action returned any.
		WritePatlite(false, (byte)0x3F, (byte)0x3F);
		if (signals != null)
			WritePatlite(true, signals.getSignal1(), signals.getSignal2());
		
		//PlaySound & Patlite List
		for (WarningEventData warningEvent : activity.getWarningEvents())
		{
			// Unlike the priority step, every active event plays its own sound and writes its own
			// signals in list order, so two active events queue two sounds and two more Bluetooth
			// writes. Modes with no branch here, such as CAR_NEAR, get neither.
			if (warningEvent.getAccrualCount() == 0)
				continue;
			
			if (warningEvent.getMode() == EventMode.WARING_MODE_DANGEROUS_AREA.getId())
			{
				AsyncPlaySound asyncPlaySound =	new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_DangerArea.wav");
				asyncPlaySound.execute();
				
				// Each branch builds an EntitySignals only to pass its two bytes on. The first
				// byte is 0x30 in every branch; the second is 0x32, 0x34 or 0x38 depending on the
				// mode.
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x38);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.AIS_APPROACH_ADVISORY.getId())
			{
				AsyncPlaySound asyncPlaySound =	new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_AisShipNear.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x38);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.AIS_APPROACH_WARNING.getId())
			{
				AsyncPlaySound asyncPlaySound =	new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_AisShipNear.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x38);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.RADAR_APPROACH_ADVISORY.getId())
			{
				AsyncPlaySound asyncPlaySound = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_RadarShipNear.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x38);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.RADAR_APPROACH_WARNING.getId())
			{
				AsyncPlaySound asyncPlaySound = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_RadarShipNear.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x38);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.AIS_MODE_IN_AREA_S.getId())
			{
				AsyncPlaySound asyncPlaySound = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_AisShipInArea1.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x32);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.RT_MODE_IN_AREA_S.getId())
			{
				AsyncPlaySound asyncPlaySound = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_AisShipInArea1.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x32);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.AIS_MODE_IN_AREA_A.getId())
			{
				AsyncPlaySound asyncPlaySound = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_AisShipInArea2.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x34);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.RT_MODE_IN_AREA_A.getId())
			{
				AsyncPlaySound asyncPlaySound = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_AisShipInArea2.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x34);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.AIS_MODE_IN_AREA_C.getId())
			{
				AsyncPlaySound asyncPlaySound = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_AisShipInArea3.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x38);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.RT_MODE_IN_AREA_C.getId())
			{
				AsyncPlaySound asyncPlaySound = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_AisShipInArea3.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x38);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.ESTIMATE_MODE_AIS.getId())
			{
				AsyncPlaySound asyncPlaySound = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_EstimateAIS.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x34);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.ESTIMATE_MODE_RT.getId())
			{
				AsyncPlaySound asyncPlaySound = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_EstimateRT.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x34);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.CAMERA_MODE_NO1.getId())
			{
				AsyncPlaySound asyncPlaySound =	new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_WarningCamera1.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x34);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.CAMERA_MODE_NO2.getId())
			{
				AsyncPlaySound asyncPlaySound =	new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_WarningCamera2.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x34);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.CAMERA_MODE_NO3.getId())
			{
				AsyncPlaySound asyncPlaySound =	new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_WarningCamera3.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x34);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.CAMERA_MODE_NO4.getId())
			{
				AsyncPlaySound asyncPlaySound =	new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "EventSound_WarningCamera4.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x34);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.INTERSECT_MODE.getId())
			{
				AsyncPlaySound asyncPlaySound =	new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "行き会い.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x32);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.EARTHQUAKE.getId())
			{
				AsyncPlaySound asyncPlaySound =	new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "地震警報.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x32);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
			else if (warningEvent.getMode() == EventMode.TSUNAMI.getId())
			{
				AsyncPlaySound asyncPlaySound =	new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "津波警報.wav");
				asyncPlaySound.execute();
				
				EntitySignals paramPatlite = new EntitySignals();
				paramPatlite.setSignal1((byte)0x30);
				paramPatlite.setSignal2((byte)0x32);
				WritePatlite(true, paramPatlite.getSignal1(), paramPatlite.getSignal2());
			}
		}

		// True means every required key was present and all actions were started; the results of
		// sounds and Bluetooth sends are not checked.
		return true;
	}

	/**
	 * Does nothing unless an external is selected, its code is not 0, and it equals the first
	 * entry of R.array.external_2. When those hold, each call connects, sends the same 7-byte
	 * frame three times and closes, so one reply can open several connections in sequence.
	 */
	private void WritePatlite(boolean addressSet, byte signal1, byte signal2) {
		MainActivity activity = (MainActivity)this.activity;
		if (activity.getSelectedExternal() == null)
			return;
		
		if (activity.getSelectedExternal().getCode() == 0)
			return;
		
		// The array entry is converted with Integer.valueOf and compared with equals, so the match
		// depends on the numeric value, not on the string form.
		String[] externals = activity.getResources().getStringArray(R.array.external_2);
		if (activity.getSelectedExternal().getCode().equals(Integer.valueOf(externals[0])))
		{
			byte[] send_data = new byte[7];
			send_data[0] = 64;//"@"
			send_data[1] = '?';
			send_data[2] = '?';
			// The frame runs '@', two '?' bytes, the flag byte, then signal2 before signal1, then
			// '!'. Callers pass signals in 1,2 order, and this method swaps them into the frame.
			send_data[3] = addressSet ? (byte)0x31 : (byte)0x30;
			send_data[4] = signal2;
			send_data[5] = signal1;
			send_data[6] = 33;//"!"
			
			AsyncBluetooth patlite_out =new AsyncBluetooth();
			patlite_out.init();
			// The selected device supplies the MAC address; getRemoteDevice only resolves it to a
			// BluetoothDevice, and doConnect makes the actual connection.
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(activity.getSelectedDevice().getMacAddress());
			patlite_out.doConnect(device);
			patlite_out.doSend(send_data);
			patlite_out.doSend(send_data);
			patlite_out.doSend(send_data);
			patlite_out.doClose();
		}
	}
}
