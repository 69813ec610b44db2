/*
 * Drives the menus of HG through the Phone helper, picking list entries and pressing commands,
 * then checks screen titles, list sizes, the URLs the MIDlet asks the device to open, SMS text
 * printed to standard output, and the saved record. Most tests call Phone.start first. The tests
 * that check the first start or the record wipe the store beforehand. The others reuse whatever
 * the store holds, and expected links embed the stored kuid, so the kuid must be read after the
 * MIDlet has started.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.Phone.awaitUrl;
import static unnamed.Phone.current;
import static unnamed.Phone.press;
import static unnamed.Phone.select;
import static unnamed.Phone.waitUntil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The MobileRated menus of HG, driven as a user drives them. */
public class MenuTest {

    private static final String SERVER = "http://ru.mobilerated.com";
    private static final String IDS = "referrer_inst_id=149092&kuid=";

    /** The saved record: termination flag, kuid and e-mail. */
    private static Object[] record() throws Exception {
        // Opening with false never creates the store, so this throws when HG has not yet saved
        // one.
        RecordStore store = RecordStore.openRecordStore("kal_mr16", false);
        // Record 1 is read as a boolean then two UTF strings; the reads must keep the order in
        // which the MIDlet writes them. getRecord returns a copy, so closing the store before
        // reading the stream is harmless.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        return new Object[] {in.readBoolean(), in.readUTF(), in.readUTF()};
    }

    private static String kuid() throws Exception {
        return (String) record()[1];
    }

    @Test
    public void startMenuListsEightChoicesAndFirstStartCreatesTheKuid() throws Exception {
        Phone.wipe();
        Phone.start();
        List menu = (List) current();
        assertEquals("MobileRated", menu.getTitle());
        assertEquals(8, menu.size());
        assertEquals("Запуск", menu.getString(0));
        // The kuid is digits, one or two hyphens, then digits, such as 123-456 or 123--456; the
        // kuid itself is the failure message.
        assertTrue(kuid(), kuid().matches("\\d+--?\\d+"));
    }

    @Test
    public void recordStoreKeepsFlagAndKuidAcrossStarts() throws Exception {
        Phone.wipe();
        Phone.start();
        String kuid = kuid();
        // Entry 7, the last of the eight, is the exit choice.
        select(7);
        waitUntil(() -> !Phone.running());
        assertEquals(Boolean.TRUE, record()[0]);
        Phone.start();
        // A new start clears the flag written by the exit but keeps the kuid from the first start.
        assertEquals(Boolean.FALSE, record()[0]);
        assertEquals(kuid, record()[1]);
    }

    @Test
    public void rateHandsThePhoneTheReviewLink() throws Exception {
        Phone.start();
        select(1);
        assertEquals(SERVER + "/wap/review_edit.html?product_id=11696&instance_id=149092", awaitUrl());
        assertEquals("MobileRated", current().getTitle());
    }

    /** Types the number and presses OK; the wait screen shows while the phone sends. */
    private static void sendSms(String number) throws Exception {
        Phone.start();
        // Entry 2 opens the tell-a-friend choices, and entry 0 of those opens the number box.
        select(2);
        select(0);
        ((TextBox) current()).setString(number);
        press(MobileRated.CMD_OK);
        // The title can be checked straight after the press because the SMS connection's send
        // sleeps half a second before answering.
        assertEquals("ПОЖАЛУЙСТА, ПОДОЖДИТЕ", current().getTitle());
    }

    @Test
    public void smsGoesOutThroughThePhonesService() throws Exception {
        sendSms("12345");
        // The number is typed without a plus, and the sent address gains one, so "12345" goes to
        // "+12345".
        String sms = "SMS to +12345: " + SERVER + "/wapdir/Application/11696/?src=sms_friend&" + IDS + kuid();
        waitUntil(() -> Phone.out.toString().contains(sms));
        waitUntil(() -> current() instanceof Alert);
        assertEquals("SMS отправлено!", ((Alert) current()).getString());
        press(Alert.DISMISS_COMMAND);
        waitUntil(() -> "MobileRated".equals(current().getTitle()));
    }

    @Test
    public void numberTypedWithItsPlusKeepsOnePlus() throws Exception {
        sendSms("+4412345");
        waitUntil(() -> Phone.out.toString().contains("SMS to +4412345: "));
    }

    @Test
    public void numberWithoutDigitIsNotSent() throws Exception {
        sendSms("");
        waitUntil(() -> current() instanceof Alert);
        // An empty number still gets a plus, and the address "+" has no digit, so the connection
        // refuses it and its message reaches the alert.
        assertEquals("SMS не отправлено.\nОшибка: invalid address: +", ((Alert) current()).getString());
    }

    @Test
    public void cancelOnTheWaitScreenDropsTheAlert() throws Exception {
        sendSms("777");
        // Gives the wait screen time to show before cancel is pressed on it.
        Thread.sleep(100);
        press(MobileRated.CMD_CANCEL);
        // Cancel does not stop the send, which still prints. The later sleep lets any alert
        // arrive, and the menu staying current shows that none does.
        waitUntil(() -> Phone.out.toString().contains("SMS to +777: "));
        Thread.sleep(200);
        assertEquals("MobileRated", current().getTitle());
    }

    @Test
    public void emailHandsThePhoneTheLinkAndFromIsPrefilledNextTime() throws Exception {
        Phone.start();
        select(2);
        select(1);
        Form form = (Form) current();
        ((TextField) form.get(0)).setString("  ");
        // A blank recipient keeps the same form on screen and sends nothing.
        press(MobileRated.CMD_OK);
        assertSame(form, current());
        ((TextField) form.get(0)).setString("friend@example.com");
        ((TextField) form.get(1)).setString("me@example.com");
        press(MobileRated.CMD_OK);
        assertEquals(SERVER + "/wap/email.html?to=friend@example.com&from=me@example.com&" + IDS + kuid(),
                awaitUrl());

        Phone.start();
        select(2);
        select(1);
        // The sender's address was saved with the record, so a fresh start prefills the second
        // field.
        assertEquals("me@example.com", ((TextField) ((Form) current()).get(1)).getString());
        press(MobileRated.CMD_CANCEL);
        assertEquals("MobileRated", current().getTitle());
    }

    @Test
    public void gamesAndAppsListsHandThePhoneTheirLinks() throws Exception {
        Phone.start();
        select(3);
        assertEquals("Бесплатные игры", current().getTitle());
        assertEquals(7, ((List) current()).size());
        select(0);
        assertEquals(SERVER + "/wapdir/Applications/Games/?sort=Featured&" + IDS + kuid(), awaitUrl());
        // Entry 6, the last of the seven, returns to the start menu instead of opening a link.
        select(6);
        assertEquals("MobileRated", current().getTitle());
        select(4);
        assertEquals("Бесплатные приложения", current().getTitle());
        select(4);
        assertEquals(SERVER + "/wap/filters.html?ptype=Application&rcat=Apps&" + IDS + kuid(), awaitUrl());
    }

    @Test
    public void otherAndLatestVersionHandThePhoneTheirLinks() throws Exception {
        Phone.start();
        select(5);
        assertEquals(SERVER + "/wap/other.html?" + IDS + kuid(), awaitUrl());
        // Opening a link leaves the start menu current, so entry 6 is picked on the same list.
        select(6);
        assertEquals(SERVER + "/wapdir/Application/11696/?src=check_latest&" + IDS + kuid(), awaitUrl());
    }

    @Test
    public void exitOnTheStartMenuSavesNormalTerminationAndEnds() throws Exception {
        Phone.start();
        select(7);
        waitUntil(() -> !Phone.running());
        assertEquals(Boolean.TRUE, record()[0]);
    }

    @Test
    public void conditionalDestroyShowsTheEndMenuWhoseExitEnds() throws Exception {
        HG midlet = Phone.start();
        try {
            // With false, the MIDlet refuses to be destroyed by throwing
            // MIDletStateChangeException, and it queues its end menu instead.
            MIDletBridge.getMIDletAccess(midlet).destroyApp(false);
            fail("the MIDlet stays for its end menu");
        } catch (MIDletStateChangeException expected) {
        }
        Phone.settle();
        List menu = (List) current();
        assertEquals(7, menu.size());
        assertEquals("Выйти", menu.getString(0));
        select(0);
        waitUntil(() -> !Phone.running());
    }

    @Test
    public void unconditionalDestroyEnds() throws Exception {
        HG midlet = Phone.start();
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        // Destroying with true ends the MIDlet at once, so no wait is needed.
        assertFalse(Phone.running());
    }

    @Test
    public void exceptionInAHandlerShowsTheErrorScreenWhoseOkEnds() throws Exception {
        Phone.start();
        List menu = (List) current();
        select(2);
        // the start menu, no longer current, has no eighth tell-a-friend choice
        menu.setSelectedIndex(7, true);
        // The command is sent with the old start menu as its source while another screen is
        // current.
        Phone.display().commandAction(List.SELECT_COMMAND, menu);
        Phone.settle();
        assertEquals("ОШИБКА", current().getTitle());
        press(MobileRated.CMD_OK);
        waitUntil(() -> !Phone.running());
    }
}
