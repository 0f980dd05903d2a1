/*
 * Shows each entry of the lists activity's listOfLists as a card with the list name and its counts
 * of words, learned words and not learned words, and drives the activity's selection mode. A tap
 * opens the list, or toggles its position in the activity's chosenLists while checkboxes are
 * visible; a long press adds the position and enters selection mode. After each change,
 * refleshStates maps the size of chosenLists to one of three activity states. A full rebind then
 * shows or hides every checkbox according to currentState. The adapter reads and writes activity
 * fields directly, so it only works with a ListsMenuActivity context.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavan.ingilizcekelimedefteri.lists_db.list_obj;

import java.util.Locale;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder>
{
    LayoutInflater inflater;
    ListsMenuActivity listsActivity;


    public ListAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        // The context must be a ListsMenuActivity, or this cast throws a ClassCastException when
        // the adapter is created.
        listsActivity = (ListsMenuActivity) context;
    }

    @NonNull
    @Override
    public ListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.list_item_card, parent, false);

        return new ListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListAdapter.MyViewHolder holder, int position)
    {
        // The position indexes listOfLists directly and is handed to setData, so the row's
        // listeners keep the position the row had when it was bound.
        holder.setData(listsActivity.listOfLists.get(position), position);
    }

    @Override
    public int getItemCount()
    {
        return listsActivity.listOfLists.size();
    }

    /**
     * Picks the state from the number of chosen positions: 0 gives LIST, 1 gives SELECTED_ONE_LIST
     * and 2 or more give SELECTED_MORE_LIST. Only the empty case rebinds every row here, which
     * hides all checkboxes once the last selection is cleared.
     */
    private void refleshStates()
    {
        if(listsActivity.chosenLists.isEmpty())
        {
            listsActivity.setCurrentState(ListsMenuActivity.CurrentState.LIST);
            listsActivity.listAdapter.notifyDataSetChanged();
        }
        else if(listsActivity.chosenLists.size() == 1)
            listsActivity.setCurrentState(ListsMenuActivity.CurrentState.SELECTED_ONE_LIST);
        else
            listsActivity.setCurrentState(ListsMenuActivity.CurrentState.SELECTED_MORE_LIST);
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        Button listName;
        TextView numberOfWords;
        CheckBox checkBox;

        View viewItem;

        public MyViewHolder(@NonNull View viewItem)
        {
            super(viewItem);

            listName = viewItem.findViewById(R.id.list_card_list_name);
            numberOfWords = viewItem.findViewById(R.id.list_card_number);
            checkBox = viewItem.findViewById(R.id.list_card_checkbox);

            this.viewItem = viewItem;
        }
        public void setData(list_obj listObj, final int position)
        {
            listName.setText(listObj.getList_name());

            // Three lines of counts, with digits formatted for the device locale; for 20 words
            // with 5 memorized it gives 20, 5 and 15, each followed by its localized label.
            String stats = String.format(Locale.getDefault(), "%d %s\n%d %s\n%d %s",
                    listObj.getNumber_of_words(), inflater.getContext().getString(R.string.kelime_words),
                    listObj.getNumberOfMemorized(), inflater.getContext().getString(R.string.learned),
                    listObj.getNumber_of_words() - listObj.getNumberOfMemorized(), inflater.getContext().getString(R.string.not_learned));
            numberOfWords.setText(stats);

            viewItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Checkbox visibility acts as the mode flag: visible means selection mode, so
                    // a tap toggles selection instead of opening the list.
                    if(checkBox.getVisibility() == View.VISIBLE)
                    {
                        if(checkBox.isChecked())
                        {
                            checkBox.setChecked(false);
                            listsActivity.chosenLists.remove(position);
                        }
                        else
                        {
                            checkBox.setChecked(true);
                            listsActivity.chosenLists.add(position);
                        }

                        refleshStates();
                    }
                    else
                        listsActivity.launchList(position);
                }
            });

            viewItem.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    checkBox.setChecked(true);
                    listsActivity.chosenLists.add(position);

                    // The checkbox is INVISIBLE only outside selection mode, so this is the first
                    // selection: switching state and rebinding all rows makes every checkbox
                    // visible before refleshStates sets the final state from the count.
                    if(checkBox.getVisibility() == View.INVISIBLE)
                    {
                        listsActivity.setCurrentState(ListsMenuActivity.CurrentState.SELECTED_ONE_LIST);
                        listsActivity.listAdapter.notifyDataSetChanged();
                    }

                    refleshStates();

                    return true;
                }

            });

            // Holders are recycled across positions, so each bind restores visibility and the
            // checked state from currentState and chosenLists instead of keeping what the reused
            // view showed.
            if(listsActivity.currentState == ListsMenuActivity.CurrentState.SELECTED_ONE_LIST ||
                    listsActivity.currentState == ListsMenuActivity.CurrentState.SELECTED_MORE_LIST)
            {
                checkBox.setVisibility(View.VISIBLE);

                if(listsActivity.chosenLists.contains(position))
                    checkBox.setChecked(true);
                else
                    checkBox.setChecked(false);
            }
            else
                checkBox.setVisibility(View.INVISIBLE);
        }
    }
}
