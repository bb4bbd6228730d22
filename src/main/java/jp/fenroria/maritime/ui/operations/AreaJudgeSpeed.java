package jp.fenroria.maritime.ui.operations;

import android.content.Context;

import java.io.File;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.AsyncPlaySound;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.gps.NmeaMessage;

public class AreaJudgeSpeed implements IJudgeShape {

	private final Context context;
	private final NmeaMessage nmeaMessage;
	private final Area area;

	public AreaJudgeSpeed(Context context, NmeaMessage nMessage, Area area) {
		this.context = context;
		this.nmeaMessage = nMessage;
		this.area = area;
	}

	@Override
	public IActionShape run() {

		IActionShape action = null;
		boolean ret;

		if (this.area.getAreaStatus() == EntryExit.Start) {

			ret = this.area.checkSpeed(this.nmeaMessage.Speed);
			if (ret) {
				// Equality rather than >= means the action is created once, when the streak
				// reaches the threshold, not on every later reading.
				if (this.area.getJudgeParameter().getCount() == this.area.getSpeedCount()
						&& this.area.checkTimeRange()) {
					action = new AreaActionSpeed(this.area);

					((MainActivity)context).setSpeedTextColor("#FFFFFF");
					((MainActivity)context).setSpeedBackgroundColor("#FF0000");
				}

				this.area.setSpeedCount();

				// Warning sound plays once 60 counts after the threshold, then the count is wound back
				if ((this.area.getJudgeParameter().getCount() + 60) == this.area.getSpeedCount()) {
					if (new File(AppCommon.SOUND_DIR + File.separator + "危険運転.wav").exists()) {
						AsyncPlaySound playSound = new AsyncPlaySound(
								AppCommon.SOUND_DIR + File.separator + "危険運転.wav");
						playSound.execute();
					}
				}

				// Winding back to exactly the threshold makes the check above match on the next
				// passing reading, so the action and sound repeat every 60 such readings.
				if ((this.area.getJudgeParameter().getCount() + 60) <= this.area.getSpeedCount()) {
					this.area.setSpeedCount(this.area.getJudgeParameter().getCount());
				}
			} else {

				// Any reading that fails checkSpeed breaks the streak and restarts the count, and a
				// streak that was counting gives the display its normal colours back.
				if (this.area.getSpeedCount() > 0) {
					((MainActivity)context).setSpeedTextColor("#000000");
					((MainActivity)context).setSpeedBackgroundColor("#FFFFFF");
				}
				this.area.clearSpeedCount();
			}
		} else {
			// On leaving, the display colours are reset when the count is nonzero.
			if ((this.area.getSpeedCount() > 0) & (this.area.getAreaStatus() == EntryExit.OutSide)) {
				this.area.clearSpeedCount();

				((MainActivity)context).setSpeedTextColor("#000000");
				((MainActivity)context).setSpeedBackgroundColor("#FFFFFF");
			} else {
				this.area.clearSpeedCount();
			}
		}

		return action;
	}
}
