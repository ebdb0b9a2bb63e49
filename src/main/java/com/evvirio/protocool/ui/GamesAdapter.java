package com.evvirio.protocool.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.protocool.R;
import com.evvirio.protocool.util.constants.Constants;
import com.evvirio.protocool.util.helpers.AppUtils;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.storage.GameCellObfuscatedClick;
import com.evvirio.protocool.util.storage.Prediction;
import com.evvirio.protocool.util.storage.Tip;
import com.evvirio.protocool.util.ui.base.BaseActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GamesAdapter extends ArrayAdapter<Tip> {

    /**
     * Height in pixels given to the first row's top spacer; zero leaves every spacer untouched.
     */
    int top_padding_px=0;
    int id_sport=0;

    public GamesAdapter(Context context, int resource,List<Tip> items) {
        super(context, resource, items);
    }

    public GamesAdapter(int id_sport,int pixels,Context context, int resource,List<Tip> items){
        super(context, resource, items);
        top_padding_px=pixels;
        this.id_sport=id_sport;
    }

    public GamesAdapter(int pixels,Context context, int resource,List<Tip> items){
        super(context, resource, items);
        top_padding_px=pixels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        // A recycled row is reused as is, so each part below whose look varies by item must be set
        // again here.
        if(convertView==null)
            view = View.inflate(getContext(), R.layout.cell_game, null);
        else
            view=convertView;

        TextView time_tv = view.findViewById(R.id.date);
        TextView country_tv = view.findViewById(R.id.country);
        TextView teams_tv = view.findViewById(R.id.teams);
        TextView scores_tv = view.findViewById(R.id.scores);
        TextView prediction_tv = view.findViewById(R.id.prediction);
        TextView odd_tv = view.findViewById(R.id.odd);
        TextView win_tv = view.findViewById(R.id.win_rate);
        ImageView img_scores = view.findViewById(R.id.img_sofa);
        ImageView img_won = view.findViewById(R.id.img_won);
        ImageView img_sport = view.findViewById(R.id.sport);
        TextView date_top = view.findViewById(R.id.date_top);
        View obf_layer = view.findViewById(R.id.obf_layer);
        TextView txt_obf = view.findViewById(R.id.txt_obf);

        TextView txt_finished = view.findViewById(R.id.txt_finished);
        TextView txt_push = view.findViewById(R.id.txt_push);

        View parent_no_games = view.findViewById(R.id.parent_no_games);
        View parent_fin = view.findViewById(R.id.parent_fin);


        Tip item = getItem(position);

        parent_no_games.setVisibility(View.GONE);

        RelativeLayout padding_top = view.findViewById(R.id.padding_top);

        // Rows other than the first are set back to 0, because a reused view that was once the
        // first row would otherwise keep the extra height.
        if(top_padding_px>0){
            if(position==0){
                setHeightPXForLayer(padding_top, top_padding_px);
            }else{
                setHeightPXForLayer(padding_top, 0);
            }
        }

        // Sport codes with no icon of their own fall back to a generic image.
        img_sport.setImageResource(get_image_res_id_by_sport(item.sport));

        View rate_layer = view.findViewById(R.id.rate_layer);
        // Tapping the rating banner opens the rating flow, then hides the banner five seconds
        // later on this thread's looper.
        rate_layer.setOnClickListener(v -> {
            AppUtils.rateUs(getContext());
            new Handler().postDelayed(() -> rate_layer.setVisibility(View.GONE),5000);
        });

        view.findViewById(R.id.close_rate).setOnClickListener(v -> rate_layer.setVisibility(View.GONE));

        // The banner shows only when the tip's rate is "1" (any case) and the user has not rated
        // yet.
        if("1".equalsIgnoreCase(item.rate) && !AppUtils.getDidRate(getContext())){
            rate_layer.setVisibility(View.VISIBLE);
        }else{
            rate_layer.setVisibility(View.GONE);
        }

        // A null token means no stored login, so the cover asks the user to sign in rather than to
        // subscribe.
        String token= GlobalSingleton.getInstance().getActivity().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString("token",null);

        if(item.obfuscated){

            obf_layer.setVisibility(View.VISIBLE);

            if(token == null){
                txt_obf.setText("Create an account or login to view this game");
            }else{
                txt_obf.setText("Buy a subscription to view this game");
            }



        }else{

            obf_layer.setVisibility(View.GONE);

        }

        // The click listener is set on every bind, but taps reach it only while the cover is
        // visible.
        obf_layer.setOnClickListener((View v) -> EventBus.getDefault().post(new GameCellObfuscatedClick()));




        String win = item.win;

        // The day is the text before the first space of time. It is compared with the row above,
        // so a run of same-day games shares one header.
        if(position==0){
            date_top.setVisibility(View.VISIBLE);
        }else{

            if(getItem(position).time.split(" ")[0].equalsIgnoreCase(getItem(position-1).time.split(" ")[0])){
                date_top.setVisibility(View.GONE);
            }else{
                date_top.setVisibility(View.VISIBLE);
            }

        }

        // The clock part is the text after the first space, so time must contain a space or this
        // index fails.
        time_tv.setText(item.time.split(" ")[1]);
        date_top.setText(item.formattedTime);
        country_tv.setText(item.league.replace(":","\n"));
        teams_tv.setText(item.title.replace(" - ","\n"));
        scores_tv.setText(item.getScoreUpper()+"\n"+item.getScoreLower());
        prediction_tv.setText(item.prediction);
        odd_tv.setText(item.odd);

        // When no rate is stored, it is 1.06 divided by the odd, as a truncated percent capped at
        // 99. For example, odd 2.0 gives 53, odd 1.90 gives 55, and odd 1.0 gives 106, capped to
        // 99. Storing it in the item skips this work on later binds.
        if(item.percent==0 && item.odd.length()>0){

            float odd_pure=0;

            // "push" and "Push" are stripped so that an odd like "1.90 push" parses as 1.90.
            if(item.odd.toLowerCase().contains("push")){
                odd_pure=Float.parseFloat(item.odd.replaceAll("push","").replaceAll("Push","").trim());
            }else{
                odd_pure=Float.parseFloat(item.odd);
            }

            item.percent=Math.min((int)((1.06f/odd_pure)*100), 99);

        }

        win_tv.setText(item.percent+"%");


        // A push odd forces the result to "2" both in the item and locally, whatever win held
        // before.
        if(item.odd.toLowerCase().contains("push")){
            item.win="2";
            win="2";
        }


        // -1 stands for "no result yet"; a null or non-numeric win throws on parsing and keeps
        // that value.
        int win_i=-1;
        try{
            win_i = Integer.parseInt(win);
        }catch(Exception exc){

        }

        if(win_i!=-1){ // win => 1 -win, 0 -lost, 2 -push

            // A settled game shows the result panel and hides the live-score icon. Only 2 shows
            // the push label.
            parent_fin.setVisibility(View.VISIBLE);

            if(win_i==1){
                img_won.setImageResource(R.drawable.w_won);
                txt_push.setVisibility(View.GONE);
            }else if(win_i==0){
                img_won.setImageResource(R.drawable.w_lost);
                txt_push.setVisibility(View.GONE);
            }else if(win_i==2){
                img_won.setImageResource(R.drawable.w_push);
                txt_push.setVisibility(View.VISIBLE);
            }

            img_scores.setVisibility(View.GONE);



            txt_finished.setVisibility(View.VISIBLE);
        }else{

            // An unsettled game clears the result image and shows the live-score icon. INVISIBLE
            // keeps the finished label's space so the layout does not shift.
            parent_fin.setVisibility(View.GONE);
            img_won.setImageBitmap(null);
            img_scores.setVisibility(View.VISIBLE);

            txt_finished.setVisibility(View.INVISIBLE);

            txt_push.setVisibility(View.GONE);

        }



        // The adapter's context must be a BaseActivity, or this cast fails when the icon is
        // tapped.
        img_scores.setOnClickListener(v -> AppUtils.livescoreAction((BaseActivity)getContext()));

        fillMultiplePredictions(view,item);

        return view;

    }

    /**
     * Fills up to four extra prediction rows below the main one. Each row shows the formatted odd
     * and the win rate for that odd; the prediction text is blanked for hidden tips.
     */
    private void fillMultiplePredictions(View parent, Tip item){

        View firstPred = parent.findViewById(R.id.right_bottom_container_1);
        View secondPred = parent.findViewById(R.id.right_bottom_container_2);
        View thirdPred= parent.findViewById(R.id.right_bottom_container_3);
        View fourthPred = parent.findViewById(R.id.right_bottom_container_4);

        RelativeLayout obf_layer = parent.findViewById(R.id.obf_layer);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) obf_layer.getLayoutParams();
        // The cover's bottom rule is reset to the main container on each bind, so a reused view
        // does not keep the alignment from an earlier item.
        rlp.removeRule(RelativeLayout.ALIGN_BOTTOM);
        rlp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.right_bottom_container);

        // A null array is replaced in the item itself, so it matches no case and later binds see
        // an empty array.
        if(item.predictions==null)item.predictions=new Prediction[]{};

        // All four rows are hidden first, so a reused view shows only as many as this item has. A
        // count above four matches no case and leaves all of them hidden.
        firstPred.setVisibility(View.GONE);
        secondPred.setVisibility(View.GONE);
        thirdPred.setVisibility(View.GONE);
        fourthPred.setVisibility(View.GONE);

        // cases fall through, so every cell up to the prediction count is filled
        switch (item.predictions.length){
            case 4:
                rlp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.right_bottom_container_4);
                fourthPred.setVisibility(View.VISIBLE);
                Prediction n4 = item.predictions[3];
                TextView n4_odd = parent.findViewById(R.id.odd_4);
                TextView n4_pred = parent.findViewById(R.id.prediction_4);
                TextView n4_winrate = parent.findViewById(R.id.win_rate_4);

                n4_odd.setText(AppUtils.formatOdd(n4.c));
                // Hidden tips still show the odd and win rate, but not the predicted outcome.
                if(item.obfuscated){
                    n4_pred.setText("");
                }else{
                    n4_pred.setText(n4.p);
                }
                n4_winrate.setText(AppUtils.getWinRateForOdd(n4.c));
            case 3:
                rlp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.right_bottom_container_3);
                thirdPred.setVisibility(View.VISIBLE);
                Prediction n3 = item.predictions[2];
                TextView n3_odd = parent.findViewById(R.id.odd_3);
                TextView n3_pred = parent.findViewById(R.id.prediction_3);
                TextView n3_winrate = parent.findViewById(R.id.win_rate_3);

                n3_odd.setText(AppUtils.formatOdd(n3.c));
                if(item.obfuscated){
                    n3_pred.setText("");
                }else{
                    n3_pred.setText(n3.p);
                }
                n3_winrate.setText(AppUtils.getWinRateForOdd(n3.c));
            case 2:
                rlp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.right_bottom_container_2);
                secondPred.setVisibility(View.VISIBLE);
                Prediction n2 = item.predictions[1];
                TextView n2_odd = parent.findViewById(R.id.odd_2);
                TextView n2_pred = parent.findViewById(R.id.prediction_2);
                TextView n2_winrate = parent.findViewById(R.id.win_rate_2);

                n2_odd.setText(AppUtils.formatOdd(n2.c));
                if(item.obfuscated){
                    n2_pred.setText("");
                }else{
                    n2_pred.setText(n2.p);
                }
                n2_winrate.setText(AppUtils.getWinRateForOdd(n2.c));
            case 1:
                rlp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.right_bottom_container_1);

                firstPred.setVisibility(View.VISIBLE);
                Prediction n1 = item.predictions[0];
                TextView n1_odd = parent.findViewById(R.id.odd_1);
                TextView n1_pred = parent.findViewById(R.id.prediction_1);
                TextView n1_winrate = parent.findViewById(R.id.win_rate_1);

                n1_odd.setText(AppUtils.formatOdd(n1.c));
                if(item.obfuscated){
                    n1_pred.setText("");
                }else{
                    n1_pred.setText(n1.p);
                }
                n1_winrate.setText(AppUtils.getWinRateForOdd(n1.c));
        }


    }

    /**
     * The spacer's layout params are cast to LinearLayout's, so its parent must be a LinearLayout.
     */
    private void setHeightPXForLayer(RelativeLayout layer,int pixelHeight){
        LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)layer.getLayoutParams();
        lparams.height=pixelHeight;
        layer.setLayoutParams(lparams);
    }

    /**
     * Maps a Tip sport constant to its icon; any unlisted value gets the generic all-sports image.
     */
    private int get_image_res_id_by_sport(int id_sport){
        switch (id_sport){
            case Tip.TYPE_FOOTBALL: return R.drawable.w_s_soccer;
            case Tip.TYPE_TENNIS: return R.drawable.w_s_tennis;
            case Tip.TYPE_BASKET: return R.drawable.w_s_basketball;
            case Tip.TYPE_HOCKEY: return R.drawable.w_s_hockey;
            case Tip.TYPE_HANDBALL: return R.drawable.w_s_handball;
            case Tip.TYPE_VOLLEY: return R.drawable.w_s_volley;
            case Tip.TYPE_BASEBALL: return R.drawable.w_s_baseball;
            case Tip.TYPE_SNOOKER: return R.drawable.w_s_snooker;
            case Tip.TYPE_BADMINTON: return R.drawable.w_s_badminton;
            case Tip.TYPE_TABLETENNIS: return R.drawable.w_s_table_tennis;
            case Tip.TYPE_ESPORTS: return R.drawable.w_s_esports;
            case Tip.TYPE_DARTS: return R.drawable.w_s_darts;
            default: return R.drawable.w_s_all_2;
        }


    }


}
