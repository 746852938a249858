/*
 * Runs a one-screen dice game where the player builds a stake, predicts whether two dice will
 * total below 7, exactly 7 or above 7, and then rolls. onCreate looks up every view, loads the
 * balance that onStop saved, and wires listeners that enable and disable controls so play follows
 * the order stake, choice, roll. roll() draws both dice through rollDice1 and rollDice2 and
 * settles the stake against available_balance using the choice held in flag. It then restores the
 * controls through resetAll and pushes the pair into a four-slot history with changeLast4.
 * showAlert refills the balance to 1000 and resets the controls.
 */
package tallavex.lucky_7;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {

    /**
     * Name of the private preferences file that stores the balance under the key "count". onCreate
     * reads it and onStop writes it, so both must use this constant.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    Button button_below, button_lucky, button_above, button_roll, button_addBalance;
    ImageButton imageButton_plus, imageButton_minus, imageButton_reset, imageButton_max, imageButton_dice1, imageButton_dice2;
    Vibrator vibe;

    TextView textView_bet, textView_available_balance, textView_bet_head, textView_bet_prompt;

    ImageView imageView_dicePair11, imageView_dicePair12, imageView_dicePair21, imageView_dicePair22, imageView_dicePair31, imageView_dicePair32, imageView_dicePair41, imageView_dicePair42;

    /**
     * Boxed game state shared by all listeners. bet is the pending stake and flag the chosen
     * outcome, 0 until a choice is made. prompt is the amount shown in textView_bet_prompt, reset
     * is the value prompt takes after a win, and dice_num drives the history reveal in checkLast4.
     */
    Integer bet, flag, available_balance, prompt, reset, dice_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The file name must match the one used in onStop.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Get Text View IDs
        textView_available_balance = findViewById(R.id.textView_available_balance);
        textView_bet = findViewById(R.id.textView_bet);
        textView_bet_head = findViewById(R.id.textView_bet_head);
        textView_bet_prompt = findViewById(R.id.textView_bet_prompt);

        // Image View IDs
        imageView_dicePair11 = findViewById(R.id.imageView_dicePair11);
        imageView_dicePair12 = findViewById(R.id.imageView_dicePair12);
        imageView_dicePair21 = findViewById(R.id.imageView_dicePair21);
        imageView_dicePair22 = findViewById(R.id.imageView_dicePair22);
        imageView_dicePair31 = findViewById(R.id.imageView_dicePair31);
        imageView_dicePair32 = findViewById(R.id.imageView_dicePair32);
        imageView_dicePair41 = findViewById(R.id.imageView_dicePair41);
        imageView_dicePair42 = findViewById(R.id.imageView_dicePair42);

        //Image Button IDs
        imageButton_dice1 = findViewById(R.id.imageButton_dice1);
        imageButton_dice2 = findViewById(R.id.imageButton_dice2);
        imageButton_plus = findViewById(R.id.imageButton_plus);
        imageButton_minus = findViewById(R.id.imageButton_minus);
        imageButton_reset = findViewById(R.id.imageButton_reset);
        imageButton_max = findViewById(R.id.imageButton_max);

        // Button IDs
        button_below = findViewById(R.id.button_below);
        button_lucky = findViewById(R.id.button_lucky);
        button_above = findViewById(R.id.button_above);
        button_roll = findViewById(R.id.button_roll);

        button_addBalance = findViewById(R.id.button_addBalance);

        vibe = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);


        // Variable Initializations
        bet = 0;
        flag = 0;
        prompt = 0;
        reset = 50;
        dice_num = 1;
        // The balance survives restarts; a first launch, with nothing stored under "count", starts
        // at 1000.
        available_balance = settings.getInt("count",1000);

        // Text Update
        textView_bet.setText("Rs. " + bet);
        textView_available_balance.setText("Available Bal: Rs. " + available_balance);
        textView_bet_prompt.setText("Rs. " + prompt);

        // With dice_num at 1 this makes the first history pair visible; later pairs are revealed
        // one per roll through changeLast4.
        checkLast4();
        //Disable/Hide Unnecessary Buttons
        if (bet == 0) {
            button_roll.setEnabled(false);
            imageButton_dice1.setEnabled(false);
            imageButton_dice2.setEnabled(false);
            button_above.setEnabled(false);
            button_below.setEnabled(false);
            button_lucky.setEnabled(false);
            button_addBalance.setEnabled(false);
            imageButton_minus.setEnabled(false);
            if (available_balance == 0) {
                imageButton_plus.setEnabled(false);
            }
        }

        // Undoes the blanket disable above so a player who starts with nothing can ask for the
        // refill.
        if (available_balance == 0) {
            button_addBalance.setEnabled(true);
        }

        imageButton_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Meera", "Inside Plus");
                bet = bet + 50;
                vibe.vibrate(100);
                // Both sides are boxed Integers, and == would compare object identity for values
                // outside the small-integer cache; intValue() compares the numbers. Reaching the
                // balance exactly locks further raises.
                if (bet.intValue() == available_balance.intValue()) {
                    imageButton_plus.setEnabled(false);
                    imageButton_max.setEnabled(false);
                } else if (bet > available_balance) {
                    bet = bet - 50;
                    imageButton_plus.setEnabled(false);
                    imageButton_max.setEnabled(false);
                }
                textView_bet.setText("Rs. " + bet);

                // A positive stake now exists, so the outcome choices and minus become usable.
                button_above.setEnabled(true);
                button_below.setEnabled(true);
                button_lucky.setEnabled(true);
                imageButton_minus.setEnabled(true);
            }
        });

        imageButton_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Meera", "Inside Minus");
                bet = bet - 50;
                vibe.vibrate(100);
                textView_bet.setText("Rs. " + bet);
                // At zero stake nothing can be played, so the choices and minus are locked again.
                if (bet == 0) {
                    button_above.setEnabled(false);
                    button_below.setEnabled(false);
                    button_lucky.setEnabled(false);
                    imageButton_minus.setEnabled(false);
                }
                // Dropping below the balance allows plus again; max is re-enabled only by
                // resetAll.
                if (bet < available_balance) {
                    imageButton_plus.setEnabled(true);
                }
            }
        });

        imageButton_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stake is cleared before resetAll because resetAll only redraws bet, so the
                // label then shows Rs. 0.
                bet = 0;
                vibe.vibrate(100);
                resetAll();
            }
        });

        imageButton_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same overshoot rule as plus, with a step of 250. A balance of 200 and a bet of 0
                // gives 250, which is undone back to 0.
                bet = bet + 250;
                vibe.vibrate(100);
                if (bet.intValue() == available_balance.intValue()) {
                    imageButton_max.setEnabled(false);
                } else if (bet > available_balance) {
                    bet = bet - 250;
                    imageButton_max.setEnabled(false);
                }
                textView_bet.setText("Rs. " + bet);

                // The clamp can leave the bet at 0, and then the choices and minus stay disabled.
                button_above.setEnabled(bet > 0);
                button_below.setEnabled(bet > 0);
                button_lucky.setEnabled(bet > 0);
                imageButton_minus.setEnabled(bet > 0);
            }
        });

        button_below.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing locks the other two choices. Through disableImageButtons it also
                // freezes the stake and enables the roll controls.
                flag = 1;
                vibe.vibrate(100);
                disableImageButtons();
                button_above.setEnabled(false);
                button_lucky.setEnabled(false);
            }
        });

        button_lucky.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as below; roll() pays this choice at twice the stake.
                flag = 2;
                vibe.vibrate(100);
                disableImageButtons();
                button_below.setEnabled(false);
                button_above.setEnabled(false);
            }
        });

        button_above.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 3;
                vibe.vibrate(100);
                disableImageButtons();
                button_below.setEnabled(false);
                button_lucky.setEnabled(false);
            }
        });

        // The roll button and both dice images all start the same roll.
        button_roll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roll();
            }
        });

        imageButton_dice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roll();
            }
        });

        imageButton_dice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roll();
            }
        });

    }

    /**
     * Returns the controls to the no-stake state after a roll, a reset or a refill. Rolling, the
     * choices and minus are locked, the labels are redrawn, and raising is allowed only while
     * money remains. Callers must set bet and available_balance first, because this method only
     * displays them.
     */
    public void resetAll() {
        button_roll.setEnabled(false);
        imageButton_dice1.setEnabled(false);
        imageButton_dice2.setEnabled(false);
        button_above.setEnabled(false);
        button_below.setEnabled(false);
        button_lucky.setEnabled(false);
        imageButton_minus.setEnabled(false);
        textView_bet.setText("Rs. " + bet);
        // The suggestion is capped at the balance. A balance of 200 after a loss that set prompt
        // to 250 shows Rs. 200.
        if (prompt > available_balance) {
            prompt = available_balance;
        }
        textView_bet_prompt.setText("Rs. " + prompt);
        textView_available_balance.setText("Available Bal: Rs. " + available_balance);
        // With nothing left, only the refill button becomes usable; max is not touched in this
        // branch.
        if (available_balance == 0) {
            imageButton_plus.setEnabled(false);
            button_addBalance.setEnabled(true);
        } else {
            imageButton_plus.setEnabled(true);
            imageButton_max.setEnabled(true);
        }
    }

    /**
     * Moves play from choosing to rolling. It enables the roll button and both dice, and disables
     * plus and minus so the stake cannot change once a choice is made.
     */
    public void disableImageButtons() {
        button_roll.setEnabled(true);
        imageButton_dice1.setEnabled(true);
        imageButton_dice2.setEnabled(true);
        imageButton_plus.setEnabled(false);
        imageButton_minus.setEnabled(false);
    }

    /**
     * Shifts the history one slot per roll, starting from the oldest slot so no image is
     * overwritten before it is copied. Pair 4 takes pair 3, pair 3 takes pair 2, pair 2 takes pair
     * 1, and pair 1 takes the faces just rolled.
     */
    public void changeLast4(){
        Log.e("diceNum", dice_num + "");
        // checkLast4 runs before the increment, so the nth roll reveals pair n, which the shift
        // below fills with the previous roll. For example, on the second roll dice_num is 2, so
        // pair 2 appears and receives the first roll's faces.
        checkLast4();
        imageView_dicePair42.setImageDrawable(imageView_dicePair32.getDrawable());
        imageView_dicePair41.setImageDrawable(imageView_dicePair31.getDrawable());
        imageView_dicePair32.setImageDrawable(imageView_dicePair22.getDrawable());
        imageView_dicePair31.setImageDrawable(imageView_dicePair21.getDrawable());
        imageView_dicePair22.setImageDrawable(imageView_dicePair12.getDrawable());
        imageView_dicePair21.setImageDrawable(imageView_dicePair11.getDrawable());
        imageView_dicePair12.setImageDrawable(imageButton_dice1.getDrawable());
        imageView_dicePair11.setImageDrawable(imageButton_dice2.getDrawable());
        // Once dice_num passes 4, checkLast4 matches none of its branches and visibility stays as
        // it is.
        dice_num++;
    }

    /**
     * Makes the pair numbered by dice_num visible, one pair per call, while a value of 0 hides all
     * eight history views.
     */
    public void checkLast4(){
        if(dice_num==0) {
            imageView_dicePair11.setVisibility(View.INVISIBLE);
            imageView_dicePair12.setVisibility(View.INVISIBLE);
            imageView_dicePair21.setVisibility(View.INVISIBLE);
            imageView_dicePair22.setVisibility(View.INVISIBLE);
            imageView_dicePair31.setVisibility(View.INVISIBLE);
            imageView_dicePair32.setVisibility(View.INVISIBLE);
            imageView_dicePair41.setVisibility(View.INVISIBLE);
            imageView_dicePair42.setVisibility(View.INVISIBLE);
        }
        if(dice_num==1){
            imageView_dicePair11.setVisibility(View.VISIBLE);
            imageView_dicePair12.setVisibility(View.VISIBLE);
        }
        if(dice_num==2){
            imageView_dicePair21.setVisibility(View.VISIBLE);
            imageView_dicePair22.setVisibility(View.VISIBLE);
        }
        if(dice_num==3){
            imageView_dicePair31.setVisibility(View.VISIBLE);
            imageView_dicePair32.setVisibility(View.VISIBLE);
        }
        if(dice_num==4){
            imageView_dicePair41.setVisibility(View.VISIBLE);
            imageView_dicePair42.setVisibility(View.VISIBLE);
        }
    }

    public int rollDice1() {
        int random_dice_value;

        int min = 1;
        int max = 6;
        // Math.random() lies in [0,1), so times 6 it stays below 6; the cast gives 0 to 5 and
        // adding 1 gives 1 to 6. For example, 0.99 gives 5.94, then 5, then 6.
        random_dice_value = min + (int) (Math.random() * ((max - min) + 1));
        // Each face value selects the matching drawable for the first die's button; the number
        // itself is returned for scoring.
        switch (random_dice_value) {
            case 1:
                imageButton_dice1.setImageDrawable(getResources().getDrawable(R.drawable.dice1));
                Log.e("Meera", "Roll Dice 1");
                break;
            case 2:
                imageButton_dice1.setImageDrawable(getResources().getDrawable(R.drawable.dice2));
                Log.e("Meera", "Roll Dice 2");
                break;
            case 3:
                imageButton_dice1.setImageDrawable(getResources().getDrawable(R.drawable.dice3));
                Log.e("Meera", "Roll Dice 3");
                break;
            case 4:
                imageButton_dice1.setImageDrawable(getResources().getDrawable(R.drawable.dice4));
                Log.e("Meera", "Roll Dice 4");
                break;
            case 5:
                imageButton_dice1.setImageDrawable(getResources().getDrawable(R.drawable.dice5));
                Log.e("Meera", "Roll Dice 5");
                break;
            case 6:
                imageButton_dice1.setImageDrawable(getResources().getDrawable(R.drawable.dice6));
                Log.e("Meera", "Roll Dice 6");
                break;
        }
        return random_dice_value;
    }

    /**
     * Same draw as rollDice1, shown on the second die's button.
     */
    public int rollDice2() {
        int random_dice_value;

        int min = 1;
        int max = 6;
        random_dice_value = min + (int) (Math.random() * ((max - min) + 1));
        switch (random_dice_value) {
            case 1:
                imageButton_dice2.setImageDrawable(getResources().getDrawable(R.drawable.dice1));
                Log.e("Meera", "Roll Dice 1");
                break;
            case 2:
                imageButton_dice2.setImageDrawable(getResources().getDrawable(R.drawable.dice2));
                Log.e("Meera", "Roll Dice 2");
                break;
            case 3:
                imageButton_dice2.setImageDrawable(getResources().getDrawable(R.drawable.dice3));
                Log.e("Meera", "Roll Dice 3");
                break;
            case 4:
                imageButton_dice2.setImageDrawable(getResources().getDrawable(R.drawable.dice4));
                Log.e("Meera", "Roll Dice 4");
                break;
            case 5:
                imageButton_dice2.setImageDrawable(getResources().getDrawable(R.drawable.dice5));
                Log.e("Meera", "Roll Dice 5");
                break;
            case 6:
                imageButton_dice2.setImageDrawable(getResources().getDrawable(R.drawable.dice6));
                Log.e("Meera", "Roll Dice 6");
                break;
        }
        return random_dice_value;
    }


    public void roll() {
        Log.e("Meera", "Inside Roll");
        final MediaPlayer mediaPlayer= MediaPlayer.create(getApplicationContext(), R.raw.sound1);
        // Each roll has its own player, released once the sound has played.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
        vibe.vibrate(100);

        Animation clockwise;
        // One animation instance is started on both dice so they spin together.
        clockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise);
        imageButton_dice1.startAnimation(clockwise);
        imageButton_dice2.startAnimation(clockwise);

        // The dice images change here, before scoring, so changeLast4 later copies this roll's
        // faces into the history.
        int random_dice_value1 = rollDice1();
        int random_dice_value2 = rollDice2();

        // The sum ranges from 2 to 12, and 7 is the only total shared by neither below nor above.
        int final_val = random_dice_value1 + random_dice_value2;

        // flag: 1 = below 7, 2 = exactly 7, 3 = above 7
        switch (flag) {
            // Below and above pay even money: a win adds the stake and a loss subtracts it. After
            // a loss prompt becomes twice the stake plus 50, so losing 100 suggests 250. After a
            // win prompt returns to reset, which is 50.
            case 1:
                if (final_val < 7) {
                    Toast.makeText(this, "You Win Rs. " + bet, Toast.LENGTH_LONG).show();
                    available_balance = available_balance + bet;
                    prompt = reset;
                    bet = 0;
                    resetAll();
                } else {
                    Toast.makeText(this, "You Lose Rs. " + bet, Toast.LENGTH_LONG).show();
                    available_balance = available_balance - bet;
                    prompt = 2 * bet + 50;
                    bet = 0;
                    resetAll();
                }
                break;
            case 2:
                if (final_val == 7) {
                    Toast.makeText(this, "You Win Rs. " + bet, Toast.LENGTH_LONG).show();
                    // Exactly 7 pays twice the stake, so a bet of 100 adds 200; a loss still costs
                    // only the stake.
                    available_balance = available_balance + 2 * bet;
                    prompt = reset;
                    bet = 0;
                    resetAll();
                } else {
                    Toast.makeText(this, "You Lose Rs. " + bet, Toast.LENGTH_LONG).show();
                    available_balance = available_balance - bet;
                    prompt = 2 * bet + 50;
                    bet = 0;
                    resetAll();
                }
                break;
            case 3:
                // A total of exactly 7 counts as a loss for both above and below.
                if (final_val > 7) {
                    Toast.makeText(this, "You Win Rs. " + bet, Toast.LENGTH_LONG).show();
                    available_balance = available_balance + bet;
                    prompt = reset;
                    bet = 0;
                    resetAll();
                } else {
                    Toast.makeText(this, "You Lose Rs. " + bet, Toast.LENGTH_LONG).show();
                    available_balance = available_balance - bet;
                    prompt = 2 * bet + 50;
                    bet = 0;
                    resetAll();
                }
                break;
        }
        // The history advances after every roll, whatever the choice or result.
        changeLast4();

    }

    /**
     * Grants a fresh balance of 1000 and announces it in a dialog. show() does not wait for the
     * button, so the balance is set and the controls reset at once; the button only dismisses the
     * dialog.
     */
    public void showAlert(View view) {
        Log.e("Dialog", "dialog");


        AlertDialog.Builder myAlert = new AlertDialog.Builder(this);
        myAlert.setMessage("I shall re-imburse you with Rs. 1000")
                .setTitle("Uh-Ohh, looks like you ran out of money!")
                .setPositiveButton("Awesome!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        myAlert.show();
        available_balance = 1000;
        vibe.vibrate(100);
        // The refill button stays locked until resetAll sees the balance reach zero again.
        button_addBalance.setEnabled(false);
        resetAll();
    }

    @Override
    protected void onStop(){
        super.onStop();

        // Uses the same file and key that onCreate reads, so the next launch starts from this
        // balance. Only the balance is stored; a pending stake is never subtracted before a roll,
        // so leaving mid-bet costs nothing. commit() writes synchronously before returning.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("count", available_balance);

        // Commit the edits!
        editor.commit();
    }

}
