/*
 * Shows a menu-driven screen layer around a host MIDlet, both when it starts and when it is being
 * shut down. Menu entries open web pages through platformRequest, send a link to a friend by SMS,
 * or build an email request, and then either hand control back to the host MIDlet or end it. A
 * single static instance keeps a `_state` code, and commandAction reads that code to decide what
 * each command means. Every screen goes through showScreen, so its commands come back to
 * commandAction and any pending alert is shown first. A one-record store holds a clean-exit flag,
 * a generated kuid and the last sender email, and the SMS send runs on its own thread through run.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Implements Runnable only so that the blocking SMS send can run on `new Thread(this)` while the
 * wait screen stays responsive.
 */
public final class MobileRated implements CommandListener, Runnable {

   private static final String MOBILE_RATED = "MobileRated";
   /**
    * Renaming the store makes readRecordStore miss the old data, so a fresh kuid is generated on
    * the next start.
    */
   private static final String RECORD_STORE_NAME = "kal_mr16";
   private static final String _XL_LANG = "ru";
   /**
    * The language code doubles as the host prefix, which the constructor puts in front of the
    * server domain.
    */
   private static final String _XL_LANG_DOMAIN = _XL_LANG;
   private static final String XL_OK_CMD_TEXT = "OK";
   private static final String XL_CANCEL_CMD_TEXT = "Отмена";
   private static final String XL_RATE_CHOICE = "Оценить [ссылка]";
   private static final String XL_TELL_A_FRIEND_CHOICE = "Рассказать другу";
   private static final String XL_GAMES_CHOICE = "Больше бесплатных игр";
   private static final String XL_APPS_CHOICE = "Больше бесплатных приложений";
   private static final String XL_OTHER_CHOICE = "Классные примочки [ссылка]";
   private static final String XL_CHECK_FOR_LATEST_CHOICE = "Последняя версия? [ссылка]";
   private static final String XL_CONTINUE_CHOICE = "Запуск";
   private static final String XL_EXIT_CHOICE = "Выйти";
   private static final String XL_BACK_CHOICE = "Назад";
   private static final String XL_TELL_A_FRIEND_SMS_CHOICE = "Отправить SMS";
   private static final String XL_TELL_A_FRIEND_EMAIL_CHOICE = "Отправить \u0435-mail";
   private static final String XL_FEATURED_CHOICE = "Популярные [ссылка]";
   private static final String XL_NEW_CHOICE = "Новые [ссылка]";
   private static final String XL_TOP_RATED_CHOICE = "Лучшие [ссылка]";
   private static final String XL_POPULAR_CHOICE = "Самые популярные [ссылка]";
   private static final String XL_CATEGORIES_CHOICE = "По категории [ссылка]";
   private static final String XL_SEARCH_CHOICE = "Поиск [ссылка]";
   private static final String XL_FREE_GAMES_TITLE = "Бесплатные игры";
   private static final String XL_FREE_APPS_TITLE = "Бесплатные приложения";
   private static final String XL_PLEASE_WAIT_TITLE = "ПОЖАЛУЙСТА, ПОДОЖДИТЕ";
   private static final String XL_SENDING_SMS_TEXT = "Отправка SMS";
   private static final String XL_SENDING_EMAIL = "Отправка \u0435-mail!";
   private static final String XL_PHONE_NUMBER_TITLE = "№ ТЕЛЕФОНА";
   private static final String XL_SEND_EMAIL_TITLE = "ОТПРАВИТЬ E-MAIL:";
   private static final String XL_TO_TEXT = "Кому";
   private static final String XL_FROM_TEXT = "От (необязательно)";
   private static final String XL_TELL_A_FRIEND_TITLE = "РАССКАЗАТЬ ДРУГУ";
   private static final String XL_SMS_SENT_TEXT = "SMS отправлено!";
   private static final String XL_SMS_NOT_SENT_TEXT = "SMS не отправлено.";
   private static final String XL_ERROR_TEXT = "Ошибка:";
   private static final String XL_ERROR_TITLE = "ОШИБКА";
   private static final String XL_SORRY_ERROR_TEXT = "Извините, произошла ошибка. Пожалуйста, повторите попытку позже.";
   /**
    * commandAction checks commands by identity, so screens must add these exact instances for OK
    * to be recognised.
    */
   public static final Command CMD_OK = new Command(XL_OK_CMD_TEXT, Command.OK, 0);
   public static final Command CMD_CANCEL = new Command(XL_CANCEL_CMD_TEXT, Command.CANCEL, 1);
   /**
    * commandAction turns the selected index into an entry of this array and compares it by
    * reference with the XL constants, so entries can be reordered as long as they stay those same
    * constants.
    */
   private static final String[] START_MAIN_MENU_CHOICES = {
      XL_CONTINUE_CHOICE,
      XL_RATE_CHOICE,
      XL_TELL_A_FRIEND_CHOICE,
      XL_GAMES_CHOICE,
      XL_APPS_CHOICE,
      XL_OTHER_CHOICE,
      XL_CHECK_FOR_LATEST_CHOICE,
      XL_EXIT_CHOICE
   };
   /**
    * There is no Continue entry, so the exit menu can only end the MIDlet or leave through an
    * outbound link.
    */
   private static final String[] END_MAIN_MENU_CHOICES = {
      XL_EXIT_CHOICE,
      XL_RATE_CHOICE,
      XL_TELL_A_FRIEND_CHOICE,
      XL_GAMES_CHOICE,
      XL_APPS_CHOICE,
      XL_OTHER_CHOICE,
      XL_CHECK_FOR_LATEST_CHOICE
   };
   private static final String[] TELL_A_FRIEND_MENU_CHOICES = {
      XL_TELL_A_FRIEND_SMS_CHOICE,
      XL_TELL_A_FRIEND_EMAIL_CHOICE,
      XL_BACK_CHOICE
   };
   /**
    * Shared by the games and apps lists, and its first six entries line up index for index with
    * GAMES_MENU_URLS and APPS_MENU_URLS. Back is last, so it has no URL and is handled before any
    * URL lookup.
    */
   private static final String[] GAMES_MENU_CHOICES = {
      XL_FEATURED_CHOICE,
      XL_NEW_CHOICE,
      XL_TOP_RATED_CHOICE,
      XL_POPULAR_CHOICE,
      XL_CATEGORIES_CHOICE,
      XL_SEARCH_CHOICE,
      XL_BACK_CHOICE
   };
   /**
    * Every path already carries a '?' query, because commandAction appends "&referrer_inst_id=..."
    * without checking.
    */
   private static final String[] GAMES_MENU_URLS = {
      "/wapdir/Applications/Games/?sort=Featured",
      "/wapdir/Applications/Games/?sort=New",
      "/wapdir/Applications/Games/?sort=Rating",
      "/wapdir/Applications/Games/?sort=Popularity",
      "/wap/filters.html?ptype=Application&rcat=Games",
      "/wap/index.html?gnor=search"
   };
   private static final String[] APPS_MENU_URLS = {
      "/wapdir/Applications/Apps/?sort=Featured",
      "/wapdir/Applications/Apps/?sort=New",
      "/wapdir/Applications/Apps/?sort=Rating",
      "/wapdir/Applications/Apps/?sort=Popularity",
      "/wap/filters.html?ptype=Application&rcat=Apps",
      "/wap/index.html?gnor=search"
   };

   /**
    * Holds one of the *_STATE codes below and decides how commandAction reads the next command, so
    * each screen method sets it before showing its screen.
    */
   private int _state;
   private static final int INITIAL_STATE = 0;
   private static final int ERROR_STATE = 1;
   private static final int MENU_STATE = 2;
   private static final int SMS_WAIT_STATE = 3;
   private static final int ENTER_SMS_NUMBER_STATE = 4;
   private static final int ENTER_EMAIL_STATE = 5;
   private static final int GAMES_MENU_STATE = 6;
   private static final int APPS_MENU_STATE = 7;
   private static final int TELL_A_FRIEND_MENU_STATE = 8;

   private MIDlet _midlet;
   private String _mr_server;
   // These are saved records
   private int _recordId;
   private String _kuid;
   private String _thisEmail;
   /**
    * The flag read from the store, meaning whether the previous session reached saveExit.
    */
   private boolean _lastTerminationNormal;
   /**
    * The flag written to the store; it stays false until saveExit sets it to true.
    */
   private boolean _thisTerminationNormal;
   // The remaining are transient, not-saved records
   private String _alertString;
   private Image _alertImage;
   /**
    * Created by mr_startApp and cleared by saveExit, so the static mr_* methods work only between
    * those two calls.
    */
   private static MobileRated _mobileRated = null;
   /**
    * Picks which main menu show() builds: the start list when false, the exit list when true.
    */
   private boolean _endAfterExit;
   private String _smsNumber;
   /**
    * Cleared by any command on the wait screen, so run shows no result alert after the user has
    * cancelled.
    */
   private boolean _waitingForSms;

   public int _productId = 11696;
   public int _instanceId = 149092;

   /**
    * Returns 1 when it creates the instance and shows the start menu, and 2 when an instance
    * already exists.
    */
   public static int mr_startApp(MIDlet pMidlet) {
      if(_mobileRated == null) {
         _mobileRated = new MobileRated(pMidlet);
         _mobileRated._endAfterExit = false;
         _mobileRated.show();
         return 1;
      } else {
         return 2;
      }
   }

   /**
    * A conditional destroy is answered by showing the exit menu and returning true; an
    * unconditional one returns false.
    */
   public static boolean mr_destroyApp(boolean pUnconditional) {
      if(!pUnconditional) {
         _mobileRated._endAfterExit = true;// set up the ending Menu
         _mobileRated.show();
         return true;
      }
      if(!pUnconditional) _mobileRated.saveExit();
      return false;
   }

   /**
    * Requires an instance from mr_startApp; it switches to the exit menu and shows it.
    */
   public static boolean mr_notifyDestroyed() {
      _mobileRated._endAfterExit = true;// set up for ending Menu
      _mobileRated.show();
      return true;
   }

   public void removed_callStartApp() {
   }

   public void removed_callDestroyApp2(boolean pUnconditional) {
   }

   /**
    * Reads the store first, so the kuid and email are loaded before any URL is built from them.
    */
   public MobileRated(MIDlet pMidlet) {
      super();
      _state = INITIAL_STATE;
      _recordId = -1;
      _kuid = new String("");
      _thisEmail = new String("");
      _lastTerminationNormal = true;
      _thisTerminationNormal = false;
      _endAfterExit = false;
      _waitingForSms = false;// flag is true when doing a blocked SMS send
      _midlet = pMidlet;
      // The server is plain http on a host prefixed by the language code; every outbound URL
      // starts with it.
      _mr_server = "http://" + _XL_LANG_DOMAIN + ".mobilerated.com";

      try {
         readRecordStore();// this sets _lastTerminationNormal - sets _recordId
         if(_lastTerminationNormal) {
            // Writing false right away means a session that never reaches saveExit leaves false
            // stored, which the next start reads as an abnormal end.
            _thisTerminationNormal = false; // one-time set on startApp for this session, turned off at start again
            saveRecordStore();
         }
      } catch(Exception ex) {// may get recordstore exceptions here
         ex.printStackTrace();
      }
   }

   // Entry point for first app entry
   public final void show() {
      // Setting MENU_STATE here is what lets every Back, Cancel and finished action return to the
      // main menu just by calling show().
      _state = MENU_STATE;
      List vList;
      if(_endAfterExit) {// this displays for app-being-destroyed
         vList = new List(MOBILE_RATED, List.IMPLICIT, END_MAIN_MENU_CHOICES, null);
      } else {// this displays on midlet starting
         vList = new List(MOBILE_RATED, List.IMPLICIT, START_MAIN_MENU_CHOICES, null);
      }
      showScreen(vList);
   }

   /**
    * Records a clean exit and drops the static instance; the callers in commandAction call
    * notifyDestroyed right after it.
    */
   private final void saveExit() {
      _thisTerminationNormal = true;// saved to the recordstore below
      try {
         saveRecordStore();
      } catch(Exception ex) { // may get recordstore exceptions here
         ex.printStackTrace();
      }
      _mobileRated = null; // get rid of my ref to myself, ensures no other references (which would block gc)
   }

   /**
    * Record layout is a boolean followed by two writeUTF strings, each with a two-byte length, and
    * readRecordStore must read them in the same order. For an empty kuid and email that is 1 + 2 +
    * 2 = 5 bytes.
    */
   public final void saveRecordStore() throws Exception {// saves _thisTerminationNormal, _kuid, _thisEmail
      ByteArrayOutputStream baos = null;
      DataOutputStream dos = null;
      RecordStore rs = null;

      try {
         baos = new ByteArrayOutputStream();
         dos = new DataOutputStream(baos);
         dos.writeBoolean(_thisTerminationNormal);
         dos.writeUTF(_kuid);
         dos.writeUTF(_thisEmail);
         byte[] lBuffer = baos.toByteArray();
         baos.close();
         dos.close();

         // Passing true creates the store if it is missing. `_recordId` of -1 means no record
         // exists yet, so the first save adds one and stores its id, and later saves overwrite it.
         rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
         if(_recordId == -1) {
            _recordId = rs.addRecord(lBuffer, 0, lBuffer.length);
         } else {
            rs.setRecord(_recordId, lBuffer, 0, lBuffer.length);
         }
      } finally {
         try {
            if(rs != null) {
               rs.closeRecordStore();
            }
         } catch(RecordStoreException ex) {}
      }
   }

   /**
    * Fills `_recordId`, `_lastTerminationNormal`, `_kuid` and `_thisEmail` from the store; a
    * missing store is handled here and not passed on.
    */
   public final void readRecordStore() throws Exception {
      ByteArrayInputStream bais = null;
      DataInputStream dis = null;
      RecordStore rs = null;

      try {
         rs = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
         // Only the first record is used. When the store exists but is empty, nothing is read and
         // the constructor defaults stay.
         RecordEnumeration re = rs.enumerateRecords(null, null, false);
         if(re.numRecords() > 0) {
            _recordId = re.nextRecordId();
            bais = new ByteArrayInputStream(rs.getRecord(_recordId));
            dis = new DataInputStream(bais);
            _lastTerminationNormal = dis.readBoolean();
            _kuid = dis.readUTF();
            _thisEmail = dis.readUTF();
            bais.close();
            dis.close();
         }
      } catch(RecordStoreNotFoundException ex) {
         // First-time run for this install, get the kuid and get out
         _kuid = "" + System.currentTimeMillis() + "-" + (new Random().nextInt() % 9999);
         // With `_recordId` still -1 this adds the first record. `_lastTerminationNormal` keeps
         // its default true, so the constructor then saves again with setRecord.
         saveRecordStore();
      } finally {
         try {
            if(rs != null) {
               rs.closeRecordStore();
            }
         } catch(RecordStoreException ex) {}
      }
   }

   // Handles the commands of every screen
   public final void commandAction(Command pCommand, Displayable pDisplayable) {
      // Every branch dispatches on `_state` as set by the screen now showing, and any exception
      // thrown along the way ends up in the error screen.
      try {
         // In the initial state any command just shows the main menu.
         if (_state == INITIAL_STATE) {
            show();
         } else if (_state == ERROR_STATE) {
            // convert OK into QUIT
            callDestroyApp2(true);
         } else if (_state == MENU_STATE) {
            // Only the implicit select of the list counts, so other commands on the menu do
            // nothing.
            if (pCommand == List.SELECT_COMMAND) {
               String vSelection;
               if (_endAfterExit) {
                  vSelection = END_MAIN_MENU_CHOICES[((List)pDisplayable).getSelectedIndex()];
               } else {
                  vSelection = START_MAIN_MENU_CHOICES[((List)pDisplayable).getSelectedIndex()];
               }

               if(vSelection == XL_CHECK_FOR_LATEST_CHOICE) {
                  // A false return from platformRequest leaves the menu showing and the session
                  // going; only a true return saves and ends.
                  if(_midlet.platformRequest(_mr_server + "/wapdir/Application/" + _productId + "/" +
                        "?src=check_latest&referrer_inst_id=" + _instanceId + "&kuid=" + _kuid)) {
                     // saveExit runs before notifyDestroyed so the clean-exit flag is stored while
                     // the store can still be written.
                     saveExit();
                     _midlet.notifyDestroyed();
                  }
               } else if((vSelection == XL_GAMES_CHOICE) || (vSelection == XL_APPS_CHOICE)) {
                  String vTitle;
                  if(vSelection == XL_GAMES_CHOICE) {
                     _state = GAMES_MENU_STATE;
                     vTitle = XL_FREE_GAMES_TITLE;
                  } else {
                     _state = APPS_MENU_STATE;
                     vTitle = XL_FREE_APPS_TITLE;
                  }
                  // Games and apps use the same list of labels with different titles; `_state`
                  // alone records which URL table applies later.
                  showScreen(new List(vTitle, List.IMPLICIT, GAMES_MENU_CHOICES, null));
               } else if(vSelection == XL_RATE_CHOICE) {
                  // go straight to rate screen
                  String vUrl = _mr_server + "/wap/review_edit.html?product_id=" + _productId + "&instance_id=" + _instanceId;
                  if(_midlet.platformRequest(vUrl)) {
                     saveExit();
                     _midlet.notifyDestroyed();
                  }
               } else if(vSelection == XL_OTHER_CHOICE) {
                  // go straight to other apps screen
                  String vUrl = _mr_server + "/wap/other.html?referrer_inst_id=" + _instanceId +
                     "&kuid=" + _kuid;
                  if(_midlet.platformRequest(vUrl)) {
                     saveExit();
                     _midlet.notifyDestroyed();
                  }
               } else if(vSelection == XL_TELL_A_FRIEND_CHOICE) {
                  showTellAFriendMenu();
               } else if (vSelection == XL_CONTINUE_CHOICE) {
                  // Continue hands control to the host MIDlet, and any exception it throws lands
                  // in the error screen.
                  callStartApp();
               } else if (vSelection == XL_EXIT_CHOICE) {
                  saveExit();
                  _midlet.notifyDestroyed();
               }
            }
         } else if (_state == TELL_A_FRIEND_MENU_STATE) {
            if (pCommand == List.SELECT_COMMAND) {
               String vSelection = TELL_A_FRIEND_MENU_CHOICES[((List)pDisplayable).getSelectedIndex()];
               if(vSelection == XL_TELL_A_FRIEND_SMS_CHOICE) {
                  showTellAFriendSmsScreen();
               } else if(vSelection == XL_TELL_A_FRIEND_EMAIL_CHOICE) {
                  showTellAFriendEmailScreen();
               } else {
                  show();
               }
            }
         } else if ((_state == GAMES_MENU_STATE) || (_state == APPS_MENU_STATE)) {
            if (pCommand == List.SELECT_COMMAND) {
               String vSelection = GAMES_MENU_CHOICES[((List)pDisplayable).getSelectedIndex()];
               if(vSelection == XL_BACK_CHOICE) {
                  show();
               } else {
                  // move out to the main site
                  String vUrl = _mr_server;
                  if(_state == GAMES_MENU_STATE) {
                     // For example, index 2 in the apps list gives
                     // "/wapdir/Applications/Apps/?sort=Rating" after the server base.
                     vUrl += GAMES_MENU_URLS[((List)pDisplayable).getSelectedIndex()];
                  } else {
                     vUrl += APPS_MENU_URLS[((List)pDisplayable).getSelectedIndex()];
                  }

                  vUrl += "&referrer_inst_id=" + _instanceId + "&kuid=" + _kuid;

                  if(_midlet.platformRequest(vUrl)) {
                     saveExit();
                     _midlet.notifyDestroyed();
                  }
               }
            }
         } else if(_state == ENTER_SMS_NUMBER_STATE) {
            // Any command other than OK, such as Cancel, goes back to the main menu.
            if(pCommand == CMD_OK) {
               TextBox vBox = (TextBox)pDisplayable;
               _smsNumber = vBox.getString();
               _state = SMS_WAIT_STATE;
               Form vWaitScreen = new Form(XL_PLEASE_WAIT_TITLE);
               vWaitScreen.append(XL_SENDING_SMS_TEXT + " " + _smsNumber + "...");
               vWaitScreen.addCommand(CMD_CANCEL);
               showScreen(vWaitScreen);
               // The flag is set before the thread starts, so run sees it and can report the
               // result.
               _waitingForSms = true;
               new Thread(this).start();
            } else {
               show();
            }
         } else if(_state == ENTER_EMAIL_STATE) {
            if(pCommand == CMD_OK) {
               Form vForm = (Form)pDisplayable;
               // Indices 0 and 1 follow the append order in showTellAFriendEmailScreen: To first,
               // then From.
               TextField vToField = (TextField)vForm.get(0);
               TextField vFromField = (TextField)vForm.get(1);
               // An empty To field does nothing, and the form stays on screen.
               if(vToField.getString().trim().length() > 0) {
                  String vUrl = _mr_server + "/wap/email.html?to=" + vToField.getString().trim();
                  if(vFromField.getString().trim().length() > 0) {
                     // A non-empty From value replaces the stored email and prefills the form next
                     // time.
                     _thisEmail = vFromField.getString().trim();
                     vUrl += "&from=" + _thisEmail;
                  }
                  vUrl += "&referrer_inst_id=" + _instanceId +
                     "&kuid=" + _kuid;
                  if(_midlet.platformRequest(vUrl)) {
                     saveExit();
                     _midlet.notifyDestroyed();
                  }
                  // backup the 'from' address to recordstore
                  saveRecordStore();
                  // The notice is queued in `_alertString`, and show() displays it once in front
                  // of the menu.
                  _alertString = XL_SENDING_EMAIL;
                  show();
               }
            } else {
               show();
            }
         } else if(_state == SMS_WAIT_STATE) {
            // Any command on the wait screen counts as cancel; the send thread keeps running, but
            // its result is no longer shown.
            _waitingForSms = false;// cancel
            show();
         } else {
            show();
         }
      } catch(Exception ex) { // may get various sorts of exception here, none very meaningful
         // The error screen sets ERROR_STATE, so its OK reaches the ERROR_STATE branch, which
         // calls callDestroyApp2(true).
         ex.printStackTrace();
         showErrorScreen(ex);
      }
   }

   private final void showTellAFriendSmsScreen() {
      _state = ENTER_SMS_NUMBER_STATE;
      // Input is capped at 20 characters with the phone-number constraint, and run reads the value
      // as typed.
      TextBox vBox = new TextBox(XL_PHONE_NUMBER_TITLE, "", 20, TextField.PHONENUMBER);
      vBox.addCommand(CMD_OK);
      vBox.addCommand(CMD_CANCEL);
      showScreen(vBox);
   }

   private final void showTellAFriendEmailScreen() {
      _state = ENTER_EMAIL_STATE;
      Form vForm = new Form(XL_SEND_EMAIL_TITLE);
      vForm.append(new TextField(XL_TO_TEXT, "", 50, TextField.EMAILADDR));
      // Prefilled with the last saved sender email, which is empty on a first run.
      vForm.append(new TextField(XL_FROM_TEXT, _thisEmail, 50, TextField.EMAILADDR));
      vForm.addCommand(CMD_OK);
      vForm.addCommand(CMD_CANCEL);
      showScreen(vForm);
   }

   private final void showTellAFriendMenu() {
      _state = TELL_A_FRIEND_MENU_STATE;
      List vList = new List(XL_TELL_A_FRIEND_TITLE, List.IMPLICIT, TELL_A_FRIEND_MENU_CHOICES, null);
      // Wrapping keeps the longer choice labels readable on narrow screens.
      vList.setFitPolicy(List.TEXT_WRAP_ON);// ensure long sentences are not truncated
      showScreen(vList);
   }

   /**
    * Runs the send only while `_state` is SMS_WAIT_STATE and reports success or failure through
    * the alert shown with the main menu.
    */
   public void run() {
      // this is a blocking SMS operation which takes seconds, so done in separate thread
      if(_state == SMS_WAIT_STATE) {
         try {
            // A '+' is prepended unless the number typed already begins with one.
            String vAddress = "sms://" + (_smsNumber.startsWith("+") ? "" : "+") + _smsNumber;
            MessageConnection vSender = (MessageConnection)Connector.open(vAddress);
            try {
               TextMessage vMessage = (TextMessage)vSender.newMessage("text");
               vMessage.setPayloadText(_mr_server + "/wapdir/Application/" + _productId + "/" +
                     "?src=sms_friend&referrer_inst_id=" + _instanceId + "&kuid=" + _kuid);
               vSender.send(vMessage);
            } finally { // the send is a blocking action, has either completed at this point
               // Closed in finally so the connection is released even when send throws.
               vSender.close();// close the connector
            }
            // `_waitingForSms` is false when the user cancelled during the send, and then the menu
            // has already been shown and no alert follows.
            if(_waitingForSms) {// may have changed while in the above send
               _alertString = XL_SMS_SENT_TEXT;
               show();
            }
         } catch(Exception ex) {
            if(_waitingForSms) {
               // The failure alert adds the exception message after the localized error label.
               _alertString = XL_SMS_NOT_SENT_TEXT + "\n" + XL_ERROR_TEXT + " " + ex.getMessage();
               show();
            }
         }
      }
   }

   /**
    * Only an OK command is added, so the user can do nothing here but answer it.
    */
   private final void showErrorScreen(Exception ex) {
      _state = ERROR_STATE;
      ex.printStackTrace();
      Form vForm = new Form(XL_ERROR_TITLE);// delineate this from standard running (this is an error screen)
      vForm.append(XL_SORRY_ERROR_TEXT);
      vForm.addCommand(CMD_OK);
      showScreen(vForm);
   }

   private final void showScreen(Displayable pDisplayable) {
      // The listener is set on every screen so that all commands, on any screen, reach
      // commandAction.
      pDisplayable.setCommandListener(this);

      if(_alertString == null) {
         Display.getDisplay(_midlet).setCurrent(pDisplayable);
      } else {
         Alert vAlert = new Alert(MOBILE_RATED, _alertString, _alertImage, null);
         // FOREVER keeps the alert up until the user dismisses it, and only then does the target
         // screen appear.
         vAlert.setTimeout(Alert.FOREVER);
         Display.getDisplay(_midlet).setCurrent(vAlert, pDisplayable);
         // Clearing both fields makes each alert show only once, on the next screen only.
         _alertString = null;
         _alertImage = null;
      }
   }

   /**
    * Used by the Continue choice, and its exception reaches commandAction's catch.
    */
   public final void callStartApp() throws MIDletStateChangeException {
      ((HG)_midlet).old_con();
      ((HG)_midlet).old_sa();
   }

   /**
    * Reached from the error screen's OK, always with true.
    */
   public final void callDestroyApp2(boolean pUnconditional) {
      ((HG)_midlet).destroyApp2(pUnconditional);
   }

}
