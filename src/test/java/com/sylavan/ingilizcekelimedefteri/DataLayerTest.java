/*
 * Checks the data sources directly on the Robolectric application context. Each test opens the
 * sources it needs, stores a few rows and asserts on the values that screens and the sync read
 * back. The cases cover saved words and their search, lists, history, game state, notes and
 * readings. The emphasis is on which rows enter or leave the unsynchronized queues.
 */
package com.sylavan.ingilizcekelimedefteri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sylavan.ingilizcekelimedefteri.history_db.Data_source_History;
import com.sylavan.ingilizcekelimedefteri.lists_db.Data_source_Lists;
import com.sylavan.ingilizcekelimedefteri.lists_db.list_obj;
import com.sylavan.ingilizcekelimedefteri.notes_db.DataSourceNotes;
import com.sylavan.ingilizcekelimedefteri.notes_db.noteObj;
import com.sylavan.ingilizcekelimedefteri.reading_db.data_source_reading;
import com.sylavan.ingilizcekelimedefteri.reading_db.reading_obj;
import com.sylavan.ingilizcekelimedefteri.state_db.DataSourceState;
import com.sylavan.ingilizcekelimedefteri.state_db.StateObj;
import com.sylavan.ingilizcekelimedefteri.words_db.Data_source;
import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules of the data sources that the screens and the Drive sync rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedWordsComeBackInTheirListAndFilterByMemorized() {
        Data_source words = new Data_source(context);
        words.open();
        // The last argument is the memorized flag: dog is 1, cat and bird are 0.
        words.add_word(1, "cat", "[\"kedi\"]", 0);
        words.add_word(1, "dog", "[\"köpek\"]", 1);
        words.add_word(2, "bird", "[\"kuş\"]", 0);

        List<word_obj> list1 = words.get_all_words_in_a_list(1, "word");
        assertEquals(Arrays.asList("cat", "dog"), Arrays.asList(list1.get(0).getWord(), list1.get(1).getWord()));
        assertEquals("[\"kedi\"]", list1.get(0).getDef());
        // A filter of 1 keeps only dog, the one memorized word in list 1.
        assertEquals(1, words.get_all_words_in_a_list(1, null, 1).size());
        assertEquals("dog", words.get_all_words_in_a_list(1, null, 1).get(0).getWord());
        // Filter 0 counts cat alone; -1 applies no filter and counts both.
        assertEquals(1, words.getNumberOfWordsInTheList(1, 0));
        assertEquals(2, words.getNumberOfWordsInTheList(1, -1));
        // Each word of a list becomes a newline followed by a JSON array of word, definition and
        // flag.
        assertEquals("\n[\"bird\",\"[\\\"kuş\\\"]\",0]", words.get_list_file_words_in_a_list(2));
    }

    @Test
    public void deletingASyncedWordKeepsAHiddenRowForTheSync() {
        Data_source words = new Data_source(context);
        words.open();
        words.add_word(1, "cat", "[]", 0);
        words.add_word(1, "car", "[]", 0);
        List<word_obj> all = words.get_all_words_in_a_list(1, "word");
        word_obj car = all.get(0), cat = all.get(1);
        // Only cat is marked synced, under drive id drive1.
        words.markAllElementsSyncAndDrId(Collections.singletonList(cat), "drive1", 5);

        // Unsynced car is removed outright, so a lookup by its id gives an empty object with id 0.
        // Synced cat stays with list_no -1, hidden from search but listed for drive1.
        words.delete(car);
        words.delete(words.get_word_via_id(cat.getId()));

        assertTrue(words.getWordObjListStartAt("ca").isEmpty());
        assertEquals(1, words.getDeletedWords("drive1").size());
        assertEquals(-1, words.get_word_via_id(cat.getId()).getList_no());
        assertEquals(0, words.get_word_via_id(car.getId()).getId());
    }

    @Test
    public void searchRanksWordsStartingWithTheTextFirst() {
        Data_source words = new Data_source(context);
        words.open();
        words.add_word(1, "cat", "[]", 0);
        words.add_word(1, "attic", "[]", 0);
        words.add_word(2, "zoo", "[\"at home\"]", 0);

        // attic starts with at and comes first, cat only contains it, and zoo matches through its
        // definition. A list number of 2 keeps only zoo.
        List<word_obj> found = words.getWordObjListSearch("at", -1);
        assertEquals(Arrays.asList("attic", "cat", "zoo"),
                Arrays.asList(found.get(0).getWord(), found.get(1).getWord(), found.get(2).getWord()));
        assertEquals(1, words.getWordObjListSearch("at", 2).size());
    }

    @Test
    public void listEditsAreQueuedForSyncUntilMarked() {
        Data_source_Lists lists = new Data_source_Lists(context);
        lists.open();
        // A new list starts unsynced; marking it with sync 1 and drive id 7 takes it out of the
        // queue.
        lists.add_list("Animals");
        list_obj animals = lists.getListByName("Animals");
        assertEquals(1, lists.getAllUnsynchronizedLists().size());

        animals.setSync(1);
        animals.setDr_id(7);
        lists.markSyncAndDriveId(animals);
        assertTrue(lists.getAllUnsynchronizedLists().isEmpty());
        assertEquals(-1, lists.getListByName("Animals").getId());
        assertEquals("Animals", lists.getListByDriveId(7).getList_name());

        // Renaming through updateList puts the list back in the queue under its new name.
        // cleanSyncInfo then lets a lookup by name find it with its own id again.
        animals.setList_name("Pets");
        lists.updateList(animals);
        assertEquals("Pets", lists.getAllUnsynchronizedLists().get(0).getList_name());
        lists.cleanSyncInfo();
        assertEquals(animals.getId(), lists.getListByName("Pets").getId());
    }

    @Test
    public void historyKeepsEachWordOnceNewestFirst() {
        Data_source_History history = new Data_source_History(context);
        history.open();
        // cat is searched twice but listed once, and first, since its second search is the newest.
        history.add_history("cat");
        history.add_history("dog");
        history.add_history("cat");
        assertEquals(Arrays.asList("cat", "dog"), history.get_all_history());

        history.delete("cat");
        assertEquals(Collections.singletonList("dog"), history.get_all_history());
        history.delete_all();
        assertTrue(history.get_all_history().isEmpty());
    }

    @Test
    public void gameStateIsSavedAndRestoredInOrder() {
        DataSourceState state = new DataSourceState(context);
        state.open();
        // Terms 3, 4 and 5 are saved with x, then term 5 gets state 1. Saving an empty list with y
        // afterwards leaves those three rows as they were.
        state.insertListOfStates(DataSourceState.MULTIPLE_CHOICE_STATE_ID, 0, Arrays.asList(3, 4, 5), "x");
        state.updateState(DataSourceState.MULTIPLE_CHOICE_STATE_ID, 5, 0, 1, null);
        state.insertListOfStates(DataSourceState.MULTIPLE_CHOICE_STATE_ID, 0, Collections.<Integer>emptyList(), "y");

        List<StateObj> restored = state.getStates(DataSourceState.MULTIPLE_CHOICE_STATE_ID);
        assertEquals(3, restored.size());
        assertEquals(5, restored.get(0).getTermId());
        assertEquals(1, restored.get(0).getTermState());
        assertEquals("x", restored.get(0).getStrState());

        // The z given for a flashcard row reads back null, and getCount totals the rows of both
        // games, 3 plus 1.
        state.insertListOfStates(DataSourceState.FLASHCARD_STATE_ID, 0, Collections.singletonList(9), "z");
        assertNull(state.getStates(DataSourceState.FLASHCARD_STATE_ID).get(0).getStrState());
        assertEquals(4, state.getCount());
    }

    @Test
    public void notesAndReadingsReturnToTheSyncQueueWhenEdited() {
        DataSourceNotes notes = new DataSourceNotes(context);
        notes.open();
        // Sort values are 2, 1 and 0; getTitles lists 0 first, then 2, and puts the note with 1
        // last.
        notes.add_note(new noteObj(2, "Later", "b"));
        notes.add_note(new noteObj(1, "Sorted last", "a"));
        notes.add_note(new noteObj(0, "First", "c"));
        List<noteObj> titles = notes.getTitles();
        assertEquals(Arrays.asList("First", "Later", "Sorted last"),
                Arrays.asList(titles.get(0).getTitle(), titles.get(1).getTitle(), titles.get(2).getTitle()));
        noteObj first = notes.getNote(titles.get(0).getId());
        first.setContent("edited");
        // updateNoteSync takes the edited note out of the queue, leaving 2 unsynced notes;
        // updateNote brings the count back to 3.
        notes.updateNoteSync(first);
        assertEquals(2, notes.getAllUnsynchronizedNotes().size());
        notes.updateNote(first);
        assertEquals(3, notes.getAllUnsynchronizedNotes().size());
        // An unknown id yields a note with an empty title rather than null.
        assertEquals("", notes.getNote(999).getTitle());

        data_source_reading readings = new data_source_reading(context);
        readings.open();
        readings.add_reading(9, "My text", "hello");
        reading_obj mine = readings.get_all_reading_in_a_cat(9).get(0);
        // updateReadingSync empties the reading queue; editing through update_reading returns the
        // reading to it with the new content.
        readings.updateReadingSync(mine);
        assertTrue(readings.getAllUnsynchronizedReadings().isEmpty());
        mine.setContent("changed");
        readings.update_reading(mine);
        assertEquals("changed", readings.getAllUnsynchronizedReadings().get(0).getContent());
        // An unknown reading id gives an object with id 0.
        assertEquals(0, readings.get_reading_via_id(999).getId());
    }
}
