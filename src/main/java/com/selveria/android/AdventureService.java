/*
 * Runs the adventure loop on the worker thread that IntentService provides. While the application
 * still holds an adventure, each pass updates it, refreshes the current activity on its UI thread,
 * posts queued notifications and then sleeps. The sleep is short after changes, longer while an
 * activity is shown and longest in the background. Conversation and wiki listener callbacks only
 * fill notificationQueue, and showNotifications posts it on the next pass. requestUpdateNow
 * interrupts the sleep to force an early pass. A CountDown keeps the timer text in the activity
 * and in the foreground notification current every second. onStartCommand must run before
 * onHandleIntent, since it sets adventure and the notification builder that the loop uses.
 */
package com.selveria.android;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.Conversation;
import com.selveria.adventure.communication.ConversationList;
import com.selveria.adventure.wiki.Wiki;
import com.selveria.adventure.wiki.WikiEntry;
import com.selveria.android.generalUtils.ImageUtils;
import com.selveria.android.runningActivities.MessageActivity;
import com.selveria.android.runningActivities.RunningAdventureActivity;

public final class AdventureService extends IntentService implements Conversation.Listener,
		Wiki.Listener {

	/**
	 * Cached from the application in onStartCommand; the loop's exit test reads the application's
	 * adventure, not this field.
	 */
	private Adventure adventure;
	private CodexDApplication application;
	/**
	 * The onHandleIntent worker thread, kept so requestUpdateNow can interrupt its sleep; null
	 * until onHandleIntent starts.
	 */
	private Thread mExecutingThread;

	/**
	 * Sleep lengths in milliseconds, chosen by computeNextUpdateTime.
	 */
	private static final int UPDATE_INTERVAL_FOREGROUND = 20*1000;
	private static final int UPDATE_INTERVAL_BACKGROUND = 3*60*1000;
	private static final int UPDATE_INTERVAL_AFTER_CHANGES = 500;

	public static final int WIKI_NOTIFICATION_ID = 190;

	/**
	 * Half-width of the window around the last malus time during which the activity shows the
	 * malus warning.
	 */
	private static final long MALUS_WARNING_DISPLAY_TIME_MS = 5000;

	public static final int ON_GOING_NOTIFICATION_ID = 1;
	public static final String ON_GOING_NOTIFICATION_CHANNEL_ID = "com.codex-d.on_going_notification_channel";
	/**
	 * Added to a conversation id to give its notification id, e.g. conversation 5 gets 205, apart
	 * from ongoing id 1.
	 */
	public static final int MESSAGE_NOTIFICATION_ID_OFFSET = 200;
	public static final String MESSAGE_NOTIFICATION_GROUP_ID = "com.codex-d.message_notification_group";
	public static final String MESSAGE_NOTIFICATION_CHANNEL_ID = "com.codex-d.message_notification_channel";
	private NotificationCompat.Builder mOnGoingNotificationBuilder;

	private CountDown mCountDown;
	/**
	 * Ticks every 1000 ms from the given remaining time and mirrors it to the activity and the
	 * ongoing notification.
	 */
	private class CountDown extends CountDownTimer {

		private CountDown(long millisInFuture) {
			super(millisInFuture, 1000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String time = getStringForTime(millisUntilFinished);
			lastUpdateTime = time;

			boolean isShowMalusWarning = Math.abs(
					adventure.getLastMalusTime().toSeconds() * 1000 - millisUntilFinished)
					<= MALUS_WARNING_DISPLAY_TIME_MS;

			CodexDApplication app = (CodexDApplication) getApplication();
			if (app.getCurrentActivity() != null) app.getCurrentActivity().updateTimer(time, isShowMalusWarning);
			updateNotificationTimer(time);
		}

		@Override
		public void onFinish() {
			onTick(0);
			if (adventure != null && adventure.notifyTimeout()) requestUpdateNow();
		}
	}

	public AdventureService(){
		super("AdventureService");
	}

	/**
	 * getStringForTime(0) yields "0:00", the value reported before any tick.
	 */
	private String lastUpdateTime = getStringForTime(0);
	private String timePrefix = null;

	/**
	 * Keyed by notification id, so a later message for the same conversation replaces an unposted
	 * earlier one; drained by showNotifications.
	 */
	private SparseArray<Notification> notificationQueue = new SparseArray<>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		adventure = ((CodexDApplication) getApplication()).getAdventure();
		createNotification();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Builds the ongoing notification and creates both channels on Android O and later. It then
	 * promotes the service to the foreground; the channel has to exist before the notification
	 * that names it is posted.
	 */
	private void createNotification() {
		Context context = getApplicationContext();

		Intent intent = new Intent(this, RunningAdventureActivity.class);
		intent.putExtra(RunningAdventureActivity.EXTRA_TAB_INDEX, 0);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntentWithParentStack(intent);


		// Opens the running-adventure activity on tab 0 with its parent stack.
		PendingIntent pendingIntent =
				stackBuilder.getPendingIntent(
						ON_GOING_NOTIFICATION_ID,
						PendingIntent.FLAG_IMMUTABLE
				);
		mOnGoingNotificationBuilder = new NotificationCompat.Builder(context, ON_GOING_NOTIFICATION_CHANNEL_ID)
				.setContentTitle(getString(R.string.app_name))
				.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
				.setSmallIcon(R.drawable.ic_stat_name)
				.setVibrate(new long[]{0L})
				.setSound(null)
				.setContentIntent(pendingIntent)
				.setAutoCancel(false);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel notificationChannel = new NotificationChannel(ON_GOING_NOTIFICATION_CHANNEL_ID, getString(R.string.on_going_notification_channel_title), importance);
			notificationChannel.setDescription(getString(R.string.on_going_notification_channel_description));

			// Configure the notification details
			notificationChannel.enableVibration(false);
			notificationChannel.setSound(null, null);

			mNotificationManager.createNotificationChannel(notificationChannel);

			// Message channel importance is MAX on Android O and O_MR1, and HIGH from P on.
			importance = NotificationManager.IMPORTANCE_MAX;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel messageChannel = new NotificationChannel(MESSAGE_NOTIFICATION_CHANNEL_ID, "Messages notification", importance);
			messageChannel.setDescription("Notification of the messages send");
			mNotificationManager.createNotificationChannel(messageChannel);
		}

		startForeground(
				ON_GOING_NOTIFICATION_ID,
				mOnGoingNotificationBuilder.build()
		);
	}

	private int conversationNotificationId(Conversation conversation) {
		return conversation.getId() + MESSAGE_NOTIFICATION_ID_OFFSET;
	}

	@Override
	public void notifyNewMessage(Conversation conversation) {
		if (application.getCurrentActivity() != null &&
				application.getCurrentActivity().getConversationId() == conversation.getId()) {
			return;
		}

		Context context = getApplicationContext();
		Intent intent = new Intent(this, MessageActivity.class);
		intent.putExtra(MessageActivity.EXTRA_INDEX, conversation.getId());
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntentWithParentStack(intent);
		// A distinct request code per conversation keeps each conversation's pending intent
		// separate, so their differing extras are not merged.
		PendingIntent pendingIntent =
				stackBuilder.getPendingIntent(
						conversationNotificationId(conversation),
						PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
				);
		NotificationCompat.Builder builder  = new NotificationCompat.Builder(context, MESSAGE_NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_stat_name)
				.setContentTitle(conversation.getName())
				.setContentText(conversation.getSumup(context))
				.setAutoCancel(true)
				.setGroup(MESSAGE_NOTIFICATION_GROUP_ID)
				.setContentIntent(pendingIntent);

		String iconPath = conversation.getIconPath();
		if (iconPath != null) {
			builder.setLargeIcon(ImageUtils.getIcon(iconPath, context, adventure));
		}

		notificationQueue.put(
				conversationNotificationId(conversation),
				builder.build()
		);
	}

	/**
	 * Cancels only a posted notification; a queued one for the same conversation is still posted
	 * later.
	 */
	public void deleteConversationNotification(Conversation conversation) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(conversationNotificationId(conversation));
		}
	}

	public void updateNotificationTimer(String time) {
		// The prefix is read once and cached; repeating startForeground with the same id replaces
		// the ongoing notification's content.
		if (timePrefix == null) timePrefix = getApplicationContext().getString(R.string.time_remaining) + " ";
		mOnGoingNotificationBuilder.setContentTitle(timePrefix + time)
				.setVibrate(new long[]{0L});
		startForeground(
				ON_GOING_NOTIFICATION_ID,
				mOnGoingNotificationBuilder.build()
		);
	}

	@Override
	public void notifyWikiChange(Wiki wiki) {
	    int nbUnseen = 0;
	    for (int i = 0 ; i < wiki.size() ; i++) {
	        Wiki.DisplayItem item = wiki.getItem(i);
	        if (item instanceof WikiEntry) {
	            WikiEntry entry = (WikiEntry) item;
	            if (entry.isNotSeen()) {
	                nbUnseen ++;
                }
            }
        }

        if (nbUnseen > 0) {
	        String text = String.format(getString(
	                R.string.unseen_wiki_notification),
                    nbUnseen);

            Context context = getApplicationContext();
            Intent intent = new Intent(this, RunningAdventureActivity.class);
            // Opens tab 1 instead of tab 0.
            intent.putExtra(RunningAdventureActivity.EXTRA_TAB_INDEX, 1);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(intent);

            PendingIntent pendingIntent = stackBuilder.getPendingIntent
                    (WIKI_NOTIFICATION_ID, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder  = new NotificationCompat.Builder(context,
                    MESSAGE_NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(getString(R.string.tab_wiki_title))
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setGroup(MESSAGE_NOTIFICATION_GROUP_ID)
                    .setContentIntent(pendingIntent);

            notificationQueue.put(
                    WIKI_NOTIFICATION_ID,
                    builder.build()
            );
        }
	}

	public void deleteWikiNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(WIKI_NOTIFICATION_ID);
		}
	}

	/**
	 * Posts every queued notification in key order and then empties the queue. If the timer isn't
	 * running, the ongoing title is reset, since otherwise the countdown ticks own it.
	 */
	private void showNotifications() {
		NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(getApplicationContext());
		for (int i = 0 ; i < notificationQueue.size() ; i++) {
			notificationCompat.notify(
					notificationQueue.keyAt(i),
					notificationQueue.valueAt(i)
			);
		}
		notificationQueue.clear();

		if (!adventure.timerIsRunning()) {
			mOnGoingNotificationBuilder.setContentTitle(getString(R.string.notification_content_text))
					.setVibrate(new long[]{0L});
			startForeground(
					ON_GOING_NOTIFICATION_ID,
					mOnGoingNotificationBuilder.build()
			);
		}
	}

	private void registerListeners() {
		Adventure adventure = application.getAdventure();
		ConversationList conversations = adventure.getConversations();
		// Conversations are fetched by id from 0 up to totalSize minus one, skipping ids that
		// return null.
		for (int i = 0 ; i < conversations.totalSize() ; i ++) {
			Conversation conversation = conversations.getConversationById(i);
			if (conversation != null) conversation.registerListener(this);
		}
        Wiki wiki = adventure.getWiki();
        wiki.registerListener(this);
    }

	private Intent neutralIntent() {
		Intent intent = new Intent(this, RunningAdventureActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * If the worker is not sleeping, the interrupt flag stays set and its next Thread.sleep
	 * returns at once. Before onHandleIntent runs, this does nothing.
	 */
	public void requestUpdateNow() {
		if (mExecutingThread != null) mExecutingThread.interrupt();
	}

	/**
	 * Removes every notification of the app, stops the countdown and stops the service.
	 */
	public void endService() {
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotificationManager != null) {
			mNotificationManager.cancel(ON_GOING_NOTIFICATION_ID);
			mNotificationManager.cancelAll();
		}

		if (mCountDown != null) mCountDown.cancel();

		stopSelf();
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		application = (CodexDApplication) getApplication();
		application.registerService(this);

		mExecutingThread = Thread.currentThread();
		registerListeners();

		while (application.getAdventure() != null) {
			adventure.update();
			updateUI();
			showNotifications();
			waitForNextUpdate();
		}
		endService();
	}

	private void updateUI() {
		Activity activity = application.getCurrentActivity();
		// Posted to the activity's UI thread; the countdown is restarted there from the
		// adventure's remaining time.
		if (activity != null) activity.runOnUiThread(() -> {
			application.updateUI();
			updateTimer(adventure.getTimeMillis());
		});
	}

	private void waitForNextUpdate() {
		long nextUpdateTime = computeNextUpdateTime(adventure.isChanged(),
				application.getCurrentActivity() != null);
		try {
			// An interrupt only ends the sleep early; the loop then runs its next pass.
			Thread.sleep(nextUpdateTime);
		} catch (InterruptedException ignored) {}
	}

	public void updateTimer(long millisToTimeout) {
		// The previous countdown is always cancelled. A new one starts only when the timer runs,
		// the adventure isn't stopped and time is nonzero. A running timer with zero time leaves
		// no countdown and the activity's timer enabled.
		if (mCountDown != null ) mCountDown.cancel();
		if (!adventure.isStopped() && adventure.timerIsRunning()) {
			if (millisToTimeout != 0) {
				mCountDown = new CountDown(millisToTimeout);
				mCountDown.start();
			}
		} else {
			if (application.getCurrentActivity() != null) application.getCurrentActivity().disableTimer();
		}
	}

	public String getLastUpdateTime() {
		return this.lastUpdateTime;
	}

	private String getStringForTime(long millisUntilFinished) {
		// For example, 3,725,000 ms is 3725 s, so 1 hour, 2 minutes and 5 seconds, giving "1:02";
		// seconds are dropped once hours are nonzero, while 65,000 ms gives "1:05".
		long totalSeconds = millisUntilFinished / 1000;
		int hours = (int) (totalSeconds / 3600.0);
		totalSeconds -= hours * 3600;
		int minutes = (int) (totalSeconds / 60.0);
		totalSeconds -= minutes * 60;
		int seconds = (int) totalSeconds;
		return hours == 0 ?
				minutes + ":" + (seconds < 10 ? "0" + seconds : seconds) :
				hours + ":" + (minutes < 10 ? "0" + minutes : minutes);
	}

	private int computeNextUpdateTime(boolean hasChanged, boolean hasCurrentActivity) {
		// Changes take priority over foreground state, so a changed adventure is polled after 500
		// ms even in the background.
		if (hasChanged) {
			return UPDATE_INTERVAL_AFTER_CHANGES;
		} else if (hasCurrentActivity) {
			return UPDATE_INTERVAL_FOREGROUND;
		} else {
			return UPDATE_INTERVAL_BACKGROUND;
		}
	}
}
