package cn.gc.popgame.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Countdown for the check-code buttons, started by the action "cn.popgame.message". Once a second
 * it broadcasts "cn.popgame.message" with int extra "timer" = 0, 1, ... 59; the screens show
 * 60 - timer and enable the button again at 59, when the service stops. A new start restarts the
 * count from 0.
 */
public class MessageTimerService extends Service {
	public static final String ACTION = "cn.popgame.message";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int timer;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(ACTION);
			intent.putExtra("timer", timer);
			sendBroadcast(intent);
			if (timer < 59) {
				timer++;
				handler.postDelayed(this, 1000);
			} else {
				stopSelf();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(tick);
		timer = 0;
		handler.post(tick);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}
}
