/*
 * Shows the hosting ListsMenuActivity's word list as cards and turns taps into selection,
 * learned-mark, speech and options actions. The adapter keeps no data of its own: it reads
 * listOfWords, chosenWords, currentState and dataSource straight from the activity. Each bind
 * chooses between two modes: normal mode, with the voice button and a tap that opens word options,
 * and selection mode, with a checkbox that a tap toggles. refleshStates maps the selection count
 * back to the activity state.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import org.json.JSONArray;
import org.json.JSONException;

public class WordsAdapter extends RecyclerView.Adapter<WordsAdapter.MyViewHolder> {

    LayoutInflater inflater;
    ListsMenuActivity listsActivity;
    /**
     * The context is cast to ListsMenuActivity, so the adapter can only be created by that
     * activity; any other context throws ClassCastException.
     */
    public WordsAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
        listsActivity = (ListsMenuActivity) context;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.word_item_card,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
            // Position is passed on because the listeners and chosenWords identify a row by its
            // adapter position.
            holder.setData(listsActivity.listOfWords.get(position),position);
    }

    @Override
    public int getItemCount() {
        return listsActivity.listOfWords.size();
    }
    /**
     * Builds the card text from a JSON array read in groups of three, keeping the first two items
     * of each group on a line of their own. For example, a six-item array a to f yields "a b" and
     * then "d e". Items past the last full group are dropped, and with fewer than two items the
     * JSONException is caught and the text built so far is returned.
     */
    String satirlastir(String def) {
        JSONArray json = null;
        try {
            json = new JSONArray(def);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuilder result = new StringBuilder();
        int count = json.length();
        try {
            result.append(json.get(0) + " ");
            result.append(json.get(1) + " ");
            for (int i = 1; i < count / 3; i++) {
                result.append("\n" + json.get(i * 3) + " ");
                result.append(json.get(i * 3 + 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
    /**
     * An empty selection returns to WORDS and rebinds every row so checkboxes hide; one or more
     * selected rows only change the state, since rows in selection mode already show checkboxes.
     */
    private  void refleshStates(){
        if(listsActivity.chosenWords.isEmpty()){
            listsActivity.setCurrentState(ListsMenuActivity.CurrentState.WORDS);
            listsActivity.wordsAdapter.notifyDataSetChanged();
        }else{
            if(listsActivity.chosenWords.size() == 1){
                listsActivity.setCurrentState(ListsMenuActivity.CurrentState.SELECTED_ONE_WORD);
            }else {
                listsActivity.setCurrentState(ListsMenuActivity.CurrentState.SELECTED_MORE_WORD);
            }
        }
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        Button wordText;
        TextView definition;
        CheckBox checkBox;
        ImageButton voiceImageButton;
        CheckBox memorizeCheck;
        View viewItem;
        public MyViewHolder(View itemView) {
            super(itemView);
            wordText = (Button)itemView.findViewById(R.id.word_card_word_name);
            definition = (TextView)itemView.findViewById(R.id.word_card_def);
            checkBox = (CheckBox)itemView.findViewById(R.id.word_card_checkbox);
            voiceImageButton =(ImageButton) itemView.findViewById(R.id.voice_button_card);
            memorizeCheck = (CheckBox) itemView.findViewById(R.id.memo_info_checkbox_card);
            this.viewItem = itemView;
        }


        public void setData(word_obj selectedWord, int position) {
            wordText.setText(selectedWord.getWord());
            definition.setText(satirlastir(selectedWord.getDef()));
            // An ezber of 1 means learned; any other value leaves the box unchecked.
            memorizeCheck.setChecked(selectedWord.getEzber()==1? true : false);
            memorizeCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(memorizeCheck.isChecked()){
                        selectedWord.setEzber(1);
                        listsActivity.Toast_goster(inflater.getContext().getString((R.string.marked_as_learned)));
                    }else {
                        selectedWord.setEzber(0);
                        listsActivity.Toast_goster(inflater.getContext().getString((R.string.marked_as_not_learned)));
                    }
                    // The row's object is changed in place and then saved through the activity's
                    // data source.
                    listsActivity.dataSource.update_word(selectedWord);
                }
            });
            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A visible checkbox means selection mode, where a tap toggles this row's
                    // membership in chosenWords instead of opening options.
                    if(checkBox.getVisibility() == View.VISIBLE){
                        if(checkBox.isChecked()){
                            checkBox.setChecked(false);
                            // Boxed so remove matches the value rather than treating position as
                            // an index, which a List<Integer> would do with an int argument.
                            listsActivity.chosenWords.remove(Integer.valueOf(position));
                        }else{
                            checkBox.setChecked(true);
                            listsActivity.chosenWords.add(position);
                        }
                        refleshStates();
                    }else {
                        listsActivity.showOptionsForWord(selectedWord,position,memorizeCheck);
                    }
                }
            });
            viewItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press always selects the row. If it was in normal mode, the state
                    // switches to SELECTED_ONE_WORD and all rows are rebound to show checkboxes
                    // before refleshStates sets the final state.
                    checkBox.setChecked(true);
                    listsActivity.chosenWords.add(position);
                    if(checkBox.getVisibility() == View.INVISIBLE){
                        listsActivity.setCurrentState(ListsMenuActivity.CurrentState.SELECTED_ONE_WORD);
                        listsActivity.wordsAdapter.notifyDataSetChanged();
                    }
                    refleshStates();
                    return true;
                }
            });

            voiceImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listsActivity.voiceAction(selectedWord.getWord(),true);
                }
            });
            voiceImageButton.setOnLongClickListener(view -> {

                listsActivity.longPressOnVoiceButton(selectedWord);
                return true;
            });

            // Holders are recycled, so visibility, alpha and the checked state are set on every
            // bind from currentState and chosenWords rather than left from a previous row.
            if(listsActivity.currentState == ListsMenuActivity.CurrentState.SELECTED_ONE_WORD||listsActivity.currentState == ListsMenuActivity.CurrentState.SELECTED_MORE_WORD){
                checkBox.setVisibility(View.VISIBLE);
                voiceImageButton.setVisibility(View.INVISIBLE);
                memorizeCheck.setAlpha(0.3f);
                if(listsActivity.chosenWords.contains(position)){
                    checkBox.setChecked(true);
                }else{
                    checkBox.setChecked(false);
                }
            }else{
                checkBox.setVisibility(View.INVISIBLE);
                voiceImageButton.setVisibility(View.VISIBLE);
                memorizeCheck.setAlpha(1.0f);
            }
        }
    }
}
