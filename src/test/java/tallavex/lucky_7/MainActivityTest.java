/*
 * Robolectric tests that play MainActivity through its widgets as a player would. Each test starts
 * the activity with launch, which can first save a balance under the "count" preference. It then
 * taps controls through tap, which fails on any disabled control. The controller and activity
 * fields are replaced on every launch, so launch must run before any other helper. playRound works
 * out the expected payout, toast and suggested bet from the dice faces it reads off the drawables
 * and checks them against the screen.
 */
package tallavex.lucky_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Index i holds the drawable for face i + 1, so face() can turn a die image back into its
     * number.
     */
    private static final List<Integer> FACES = Arrays.asList(R.drawable.dice1, R.drawable.dice2, R.drawable.dice3,
            R.drawable.dice4, R.drawable.dice5, R.drawable.dice6);

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void tellTheHostAboutTheRollSound() {
        // Robolectric's ShadowMediaPlayer needs media info for each data source it is given, so
        // this provider returns a default one for any source and the activity can load its roll
        // sound before every test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Starts the game as the launcher does, through the manifest, after saving a balance if given. */
    private void launch(Integer savedBalance) {
        Context context = RuntimeEnvironment.getApplication();
        if (savedBalance != null) {
            // commit writes synchronously, so the balance is stored before the activity reads it
            // during setup.
            context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("count", savedBalance).commit();
        }
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent must resolve to MainActivity, so the game is started through the
        // manifest rather than by naming the class directly.
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so its views are laid out
        // and clickable.
        controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        activity = controller.get();
    }

    /** Taps a control as a player can: only when it is enabled. */
    private void tap(View control) {
        // The failure message uses the view id's resource entry name, so every tapped control
        // needs an id.
        assertTrue(activity.getResources().getResourceEntryName(control.getId()) + " is disabled", control.isEnabled());
        control.performClick();
    }

    private String text(TextView view) {
        return view.getText().toString();
    }

    private int face(ImageButton die) {
        // getCreatedFromResId gives the resource the die image was loaded from; an image not in
        // FACES gives indexOf -1, so face 0, which fails the check.
        int face = FACES.indexOf(shadowOf(die.getDrawable()).getCreatedFromResId()) + 1;
        assertTrue(face > 0);
        return face;
    }

    private void assertEnabled(boolean enabled, View... controls) {
        for (View control : controls) {
            assertEquals(activity.getResources().getResourceEntryName(control.getId()), enabled, control.isEnabled());
        }
    }

    /** History pairs 1 to shown are visible, the others not. */
    private void assertPairsShown(int shown) {
        View[] slots = {activity.imageView_dicePair11, activity.imageView_dicePair12, activity.imageView_dicePair21,
                activity.imageView_dicePair22, activity.imageView_dicePair31, activity.imageView_dicePair32,
                activity.imageView_dicePair41, activity.imageView_dicePair42};
        for (int slot = 0; slot < slots.length; slot++) {
            // Slots come two per pair, so slot index s belongs to pair s / 2 + 1; with shown = 2,
            // slots 0 to 3 must be visible and 4 to 7 invisible.
            assertEquals("pair " + (slot / 2 + 1), slot < 2 * shown ? View.VISIBLE : View.INVISIBLE,
                    slots[slot].getVisibility());
        }
    }

    /** Stakes bet in steps of 50, calls, rolls with the given control and checks the settlement. */
    private void playRound(int bet, View call, View rollControl) {
        // Each plus tap adds 50, so a bet of 100 takes taps at staked 0 and 50; a bet that isn't a
        // multiple of 50 would overshoot.
        for (int staked = 0; staked < bet; staked += 50) {
            tap(activity.imageButton_plus);
        }
        tap(call);
        // The balance is read after the call and before the roll, so the settlement is checked
        // against the balance at staking time.
        int before = activity.available_balance;
        tap(rollControl);
        int sum = face(activity.imageButton_dice1) + face(activity.imageButton_dice2);
        // Below wins under 7, lucky only on exactly 7, above over 7; a roll of 3 and 4 loses for
        // both below and above.
        boolean win = call == activity.button_below ? sum < 7 : call == activity.button_lucky ? sum == 7 : sum > 7;
        // Lucky pays double: from 1000 with 100 staked a win gives 1200, while a loss on any call
        // gives 900.
        int balance = win ? before + (call == activity.button_lucky ? 2 : 1) * bet : before - bet;
        assertEquals((win ? "You Win Rs. " : "You Lose Rs. ") + bet, ShadowToast.getTextOfLatestToast());
        assertEquals("Available Bal: Rs. " + balance, text(activity.textView_available_balance));
        // The suggested next bet is 50 after a win and twice the bet plus 50 after a loss, capped
        // by the new balance; losing 100 from 1000 suggests min(250, 900) = 250, and losing the
        // last 50 suggests 0.
        assertEquals("Rs. " + Math.min(win ? 50 : 2 * bet + 50, balance), text(activity.textView_bet_prompt));
        assertEquals("Rs. 0", text(activity.textView_bet));
        assertEnabled(false, activity.button_roll, activity.imageButton_dice1, activity.imageButton_dice2,
                activity.button_below, activity.button_lucky, activity.button_above, activity.imageButton_minus);
    }

    @Test
    public void launchShowsTheStartingBalanceAndOnlyTheBettingControls() {
        // With nothing saved, the balance starts at 1000.
        launch(null);

        assertEquals("Available Bal: Rs. 1000", text(activity.textView_available_balance));
        assertEquals("Rs. 0", text(activity.textView_bet));
        assertEquals("Rs. 0", text(activity.textView_bet_prompt));
        assertEnabled(true, activity.imageButton_plus, activity.imageButton_reset, activity.imageButton_max);
        assertEnabled(false, activity.imageButton_minus, activity.button_below, activity.button_lucky,
                activity.button_above, activity.button_roll, activity.imageButton_dice1, activity.imageButton_dice2,
                activity.button_addBalance);
        assertPairsShown(1);
    }

    @Test
    public void stakingChangesTheBetAndTheControls() {
        launch(null);

        tap(activity.imageButton_plus);
        assertEquals("Rs. 50", text(activity.textView_bet));
        assertEnabled(true, activity.button_below, activity.button_lucky, activity.button_above, activity.imageButton_minus);
        // At a balance of 1000, max raises the bet to 300.
        tap(activity.imageButton_max);
        assertEquals("Rs. 300", text(activity.textView_bet));
        tap(activity.imageButton_minus);
        assertEquals("Rs. 250", text(activity.textView_bet));
        tap(activity.imageButton_reset);
        assertEquals("Rs. 0", text(activity.textView_bet));
        assertEnabled(false, activity.button_below, activity.button_lucky, activity.button_above, activity.imageButton_minus);

        // Going back to zero with minus must disable the calls again while leaving plus usable.
        tap(activity.imageButton_plus);
        tap(activity.imageButton_minus);
        assertEquals("Rs. 0", text(activity.textView_bet));
        assertEnabled(false, activity.imageButton_minus, activity.button_below, activity.button_lucky, activity.button_above);
        assertEnabled(true, activity.imageButton_plus);
    }

    @Test
    public void plusAndMaxStopAtTheBalance() {
        launch(300);

        tap(activity.imageButton_plus);
        tap(activity.imageButton_plus);
        // With a balance of 300 and 100 staked, max leaves the bet at 100 and disables itself.
        tap(activity.imageButton_max);
        assertEquals("Rs. 100", text(activity.textView_bet));
        assertEnabled(false, activity.imageButton_max);
        // Four more taps bring the bet to 300, the whole balance, which disables plus until minus
        // lowers it.
        for (int i = 0; i < 4; i++) {
            tap(activity.imageButton_plus);
        }
        assertEquals("Rs. 300", text(activity.textView_bet));
        assertEnabled(false, activity.imageButton_plus);
        tap(activity.imageButton_minus);
        assertEnabled(true, activity.imageButton_plus);

        // With a balance of 100, max stakes nothing and the calls stay disabled.
        launch(100);
        tap(activity.imageButton_max);
        assertEquals("Rs. 0", text(activity.textView_bet));
        assertEnabled(false, activity.imageButton_minus, activity.button_below, activity.button_lucky, activity.button_above);
    }

    @Test
    public void eachCallLocksTheBetAndLeavesOnlyItselfEnabled() {
        launch(null);
        View[] calls = {activity.button_below, activity.button_lucky, activity.button_above};

        for (View call : calls) {
            tap(activity.imageButton_plus);
            tap(call);
            assertEnabled(true, call, activity.button_roll, activity.imageButton_dice1, activity.imageButton_dice2);
            assertEnabled(false, activity.imageButton_plus, activity.imageButton_minus);
            for (View other : calls) {
                if (other != call) {
                    assertEnabled(false, other);
                }
            }
            // Reset must still be enabled after a call; it puts the bet back to zero so the next
            // call can be staked.
            tap(activity.imageButton_reset);
        }
    }

    @Test
    public void eachRollControlSettlesTheCallAndRecordsTheHistory() {
        launch(null);
        // Four rounds use each of the three roll controls and every call; the fourth round fills
        // the last history pair.
        View[] calls = {activity.button_below, activity.button_lucky, activity.button_above, activity.button_below};
        View[] rollControls = {activity.button_roll, activity.imageButton_dice1, activity.imageButton_dice2, activity.button_roll};

        for (int roll = 0; roll < 4; roll++) {
            // The newest pair's images are taken before the roll, because a roll moves them down
            // to pair 2.
            Drawable slot11 = activity.imageView_dicePair11.getDrawable();
            Drawable slot12 = activity.imageView_dicePair12.getDrawable();
            playRound(50, calls[roll], rollControls[roll]);
            // The dice are recorded crosswise: die 1's image goes to slot 12 and die 2's to slot
            // 11, as the same Drawable objects.
            assertSame(activity.imageButton_dice1.getDrawable(), activity.imageView_dicePair12.getDrawable());
            assertSame(activity.imageButton_dice2.getDrawable(), activity.imageView_dicePair11.getDrawable());
            assertSame(slot11, activity.imageView_dicePair21.getDrawable());
            assertSame(slot12, activity.imageView_dicePair22.getDrawable());
            assertPairsShown(roll + 1);
        }
    }

    @Test
    public void everyCallPaysAndSuggestsByItsRules() {
        // A balance of 1000000 can't run out, since 600 lost rounds of 100 cost at most 60000.
        launch(1000000);
        View[] calls = {activity.button_below, activity.button_lucky, activity.button_above};
        Set<String> seen = new HashSet<>();

        // The loop stops once all three calls have both won and lost, six outcomes; the 600-round
        // cap gives each call 200 tries before the size check fails.
        for (int round = 0; seen.size() < 6 && round < 600; round++) {
            int before = activity.available_balance;
            playRound(100, calls[round % 3], activity.button_roll);
            // Keys look like "1 won", the call's index plus whether the balance rose.
            seen.add(round % 3 + (activity.available_balance > before ? " won" : " lost"));
        }
        assertEquals(seen.toString(), 6, seen.size());
    }

    @Test
    public void runningOutOfMoneyOffersATopUp() {
        launch(50);

        // Staking the whole balance on lucky keeps it a multiple of 50 (50, 150, 450 after wins),
        // so the loop ends only on the first loss, at 0.
        while (activity.available_balance > 0) {
            playRound(activity.available_balance, activity.button_lucky, activity.button_roll);
        }
        assertEquals("Rs. 0", text(activity.textView_bet_prompt));
        assertEnabled(false, activity.imageButton_plus);
        assertEnabled(true, activity.button_addBalance);

        // Topping up must open a dialog, restore 1000 and swap which of add-balance and plus is
        // enabled.
        tap(activity.button_addBalance);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Available Bal: Rs. 1000", text(activity.textView_available_balance));
        assertEnabled(false, activity.button_addBalance);
        assertEnabled(true, activity.imageButton_plus);
    }

    @Test
    public void theBalanceIsKeptBetweenLaunches() {
        launch(null);
        playRound(200, activity.button_above, activity.button_roll);
        int balance = activity.available_balance;
        // The first activity is taken through pause, stop and destroy before the second launch,
        // which saves nothing and so must show the balance left by the first.
        controller.pause().stop().destroy();

        launch(null);
        assertEquals("Available Bal: Rs. " + balance, text(activity.textView_available_balance));

        // Saving 0 starts the game broke, with only the top-up offered.
        launch(0);
        assertEquals("Available Bal: Rs. 0", text(activity.textView_available_balance));
        assertEnabled(true, activity.button_addBalance);
        assertEnabled(false, activity.imageButton_plus);
    }
}
