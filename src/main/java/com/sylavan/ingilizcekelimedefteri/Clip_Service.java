/*
 * Background service that watches the clipboard and offers each copied text for lookup in
 * DialogSearchActivity. onCreate registers one clip listener; on each change it reads the first
 * clip item and, depending on the "instantly_translate_key" preference, either starts the activity
 * at once or posts a notification that opens it. Notifications are removed by a CountDownTimer
 * after 4 or 6 seconds, and the timer field ct is shared across copies so each new copy stops the
 * previous timer. onDestroy unregisters the listener.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;

public class Clip_Service extends Service {

    Context context;
    NotificationManager nm;
    android.app.Notification notification;
    android.app.Notification.Builder builder;
    /**
     * Timer of the latest notification, kept in a field so the next copy can cancel it.
     */
    CountDownTimer ct;
    PendingIntent pending;
    /**
     * Stored so onDestroy can remove the same listener instance.
     */
    ClipboardManager.OnPrimaryClipChangedListener clipListener;


    /**
     * Two channel ids, high and low importance, chosen by the "headsup" preference; once a channel
     * exists, recreating it with the same id does not change its importance.
     */
    private static final String CHANNEL_ID_LOW = "clipServiceLow";
    private static final String CHANNEL_ID_HIGH = "clipServiceHigh";
    private static final String CHANNEL_NAME_LOW = "ClipServiceLOW";
    private static final String CHANNEL_NAME_HIGH = "ClipServiceHIGH";
    /**
     * Id for Android 8+ notifications; the older path posts and cancels with id 0.
     */
    private static final int NOTIFICATION_ID = 1;


    /**
     * Returns null, so the service can only be started, not bound.
     */
    public IBinder onBind(Intent intent) {return null;}

    @Override
    public void onCreate(){

        /*Whenever the user copies a text, this listener either opens the search dialog directly or shows a notification that opens it*/

        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

        // getSystemService may return null; then no listener is registered and the service reacts
        // to nothing.
        if(clipboard!=null){
            clipboard.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                public void onPrimaryClipChanged() {
                    // Same preferences file the activities use, read on each copy so changed
                    // settings apply without restarting the service.
                    SharedPreferences dosyakaydet=getSharedPreferences("dosya_sozluk", 0);
                    String selectedText="";
                    try{
                        // No clip, no item, or an item without text (getText is null for a
                        // URI-only clip) throws here and leaves selectedText empty, which ends the
                        // call.
                        selectedText=clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                    }catch (Exception e){}
                    if(selectedText.isEmpty()){return ;}
                    Intent actintent=new Intent(getApplicationContext(), DialogSearchActivity.class);
                    // Trimmed before sending, under the "searched_term" extra that
                    // DialogSearchActivity reads.
                    actintent.putExtra("searched_term",selectedText.trim());


                     // With instant translation on, the activity opens with no notification;
                     // FLAG_ACTIVITY_NEW_TASK is required to start it from a service, and
                     // CLEAR_TASK drops any task it already has.
                     if((dosyakaydet.getBoolean("instantly_translate_key",false))){
                         //open activity instead of show notification
                         actintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                         startActivity(actintent);

                     }else{

                         /*This part is to run and show notification to user*/
                         // The earlier copy's timer is stopped so it cannot clear this notice.
                         try{ct.cancel();}catch (Exception e){}
                         // Below API 26 there are no channels; the notice relies on priority and
                         // defaults and is posted with id 0.
                         if(Build.VERSION.SDK_INT<26){
                             context=getApplicationContext();
                             builder=new android.app.Notification.Builder(context);
                             nm=(NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);

                             actintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                             // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
                             // and replaces its extras, so a tap opens the latest copied text.
                             pending = PendingIntent.getActivity(context,0,actintent,PendingIntent.FLAG_UPDATE_CURRENT);
                             builder.setTicker(context.getString(R.string.aramak_icin));
                             builder.setContentTitle(context.getString(R.string.aramak_icin));
                             builder.setContentText(getString(R.string.ayarlari_gorebilirsiniz));
                             builder.setSmallIcon(R.drawable.ic_search_grey_50_48dp);

                             if(dosyakaydet.getBoolean("headsup",true)){
                                 // With heads-up on, API 16+ gets high priority and a 4000 ms
                                 // timer, while older versions get 6000 ms; heads-up off also uses
                                 // 6000 ms.
                                 if(Build.VERSION.SDK_INT>15){
                                     builder.setPriority(Notification.PRIORITY_HIGH);
                                     // onTick is empty; only onFinish matters, cancelling
                                     // notification 0, and the 1000 ms interval only sets tick
                                     // frequency.
                                     ct=new CountDownTimer(4000,1000) {
                                         @Override
                                         public void onTick(long l) {

                                         }

                                         @Override
                                         public void onFinish() {
                                             nm.cancel(0);

                                         }
                                     };
                                 }else{
                                     ct=new CountDownTimer(6000,1000) {
                                         @Override
                                         public void onTick(long l) {

                                         }

                                         @Override
                                         public void onFinish() {
                                             nm.cancel(0);

                                         }
                                     };

                                 }

                                 // Only the default lights are used, with a one-element vibration
                                 // pattern {0}, so no default sound is set.
                                 builder.setDefaults(Notification.DEFAULT_LIGHTS).setVibrate(new long[]{0});
                             }
                             else{
                                 ct=new CountDownTimer(6000,1000) {
                                     @Override
                                     public void onTick(long l) {

                                     }

                                     @Override
                                     public void onFinish() {
                                         nm.cancel(0);

                                     }
                                 };
                             }



                             builder.setContentIntent(pending);

                             // getNotification is the older builder call; build() needs API 16.
                             notification=builder.getNotification();
                             nm.notify(0,notification);

                             // The timer starts only after the notice is posted; it is the one
                             // cancelled at the top of the next copy.
                             ct.start();
                         }
                         else{
                    /*For android 8.0 oreo and above*/
                             final NotificationManager nm=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                             NotificationChannel nc;
                             // hs picks both channel and display time. Example: headsup off gives
                             // CHANNEL_ID_LOW and sure = 6000, on gives CHANNEL_ID_HIGH and 4000.
                             boolean hs=dosyakaydet.getBoolean("headsup",true);

                             int sure;
                             if(hs){
                                 nc=new NotificationChannel(CHANNEL_ID_HIGH, CHANNEL_NAME_HIGH,NotificationManager.IMPORTANCE_HIGH);
                                 // Sound and vibration are turned off on the channel, since on
                                 // Android 8+ these come from the channel rather than the
                                 // notification.
                                 nc.setSound(null,null);
                                 nc.enableVibration(false);
                                 // Called on every copy; for a channel that already exists this
                                 // does not change its importance.
                                 nm.createNotificationChannel(nc);
                                 sure=4000;
                             }else{
                                 nc=new NotificationChannel(CHANNEL_ID_LOW, CHANNEL_NAME_LOW,NotificationManager.IMPORTANCE_LOW);
                                 nc.setSound(null,null);
                                 nc.enableVibration(false);
                                 nm.createNotificationChannel(nc);
                                 sure=6000;
                             }
                             actintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                             // As on older versions, request code 0 with FLAG_UPDATE_CURRENT keeps
                             // one PendingIntent whose extras are updated.
                             pending = PendingIntent.getActivity(Clip_Service.this,0,actintent,PendingIntent.FLAG_UPDATE_CURRENT);
                             if(hs){

                                 // setAutoCancel removes the notice when tapped; otherwise the
                                 // timer removes it.
                                 nm.notify(NOTIFICATION_ID,new Notification.Builder(Clip_Service.this, CHANNEL_ID_HIGH)
                                         .setContentTitle(getString(R.string.aramak_icin))
                                         .setContentText(getString(R.string.ayarlari_gorebilirsiniz))
                                         .setSmallIcon(R.drawable.ic_search_grey_50_48dp)
                                         .setContentIntent(pending)
                                         .setAutoCancel(true)
                                         .build());
                             }else{
                                 nm.notify(NOTIFICATION_ID,new Notification.Builder(Clip_Service.this, CHANNEL_ID_LOW)
                                         .setContentTitle(getString(R.string.aramak_icin))
                                         .setContentText(getString(R.string.ayarlari_gorebilirsiniz))
                                         .setSmallIcon(R.drawable.ic_search_grey_50_48dp)
                                         .setContentIntent(pending)
                                         .setAutoCancel(true)
                                         .build());

                             }
                             // The local nm shadows the field; the timer cancels NOTIFICATION_ID
                             // (1) through it after sure milliseconds.
                             ct=new CountDownTimer(sure,1000) {
                                 @Override
                                 public void onTick(long l) {

                                 }

                                 @Override
                                 public void onFinish() {
                                     nm.cancel(NOTIFICATION_ID);

                                 }
                             };
                             ct.start();



                         }
                    }


                }
            });
        }
    }

    /**
     * Removes the listener instance stored in onCreate, so copies made after the service stops
     * start nothing.
     */
    public void onDestroy(){
        // The listener is removed so a stopped service no longer reacts to copies.
        if(clipListener!=null) ((ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
    }



}
