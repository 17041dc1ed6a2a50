/*
 * Checks auto-reply rules end to end under Robolectric. Rules are either written straight through
 * DatabaseHelper by storeRule or entered in EditAutoreplyActivity. The main screen's list shows
 * them after an extra row 0 that carries the add image, so stored rule n sits at row n + 1. The
 * editor flow is open, fill, then save, which also hands the result back to the main screen so it
 * reloads. The last tests build the editor alone to check its mode panels, token menu and contact
 * picking against TestContacts.
 */
package com.pelmetro.smsassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelmetro.smsassistant.TestHost.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoReplyTest {
	DatabaseHelper db;

	@Before
	public void setUp() {
		db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		TestContacts.register();
	}

	/**
	 * Saves without the UI, so the rule is stored before the main screen launches and reads the
	 * table; the returned rule carries the uuid that later asserts compare.
	 */
	AutoReply storeRule(AutoReplyMode mode, String criteria, String message) {
		AutoReply rule = new AutoReply();
		rule.mode = mode;
		rule.criteria = criteria;
		rule.message = message;
		db.saveAutoReply(rule);
		return rule;
	}

	/**
	 * Copies into a list so tests can index by position, which follows the rowid order
	 * loadAutoReplies uses.
	 */
	List<AutoReply> rules() {
		return new ArrayList<AutoReply>(db.loadAutoReplies());
	}

	static EditAutoreplyActivity openEditor(Activity from) {
		return TestHost.openStarted(from, EditAutoreplyActivity.class);
	}

	/**
	 * The editor must finish with RESULT_OK; receiveResult then gives the main screen that result
	 * as the host would, and the row asserts after each save depend on the screen reloading.
	 */
	static void save(SMSMainActivity main, EditAutoreplyActivity editor) {
		editor.saveButton.performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		shadowOf(main).receiveResult(editor.getIntent(), Activity.RESULT_OK, null);
	}

	@Test
	public void addImageOpensTheEditorAndSaveListsTheRule() {
		SMSMainActivity main = MainScreenTest.launch();
		// Row 0 is the extra row holding the add image.
		TestHost.row(main.autoReplyList, 0).findViewById(R.id.AddImageView).performClick();
		EditAutoreplyActivity editor = openEditor(main);
		// Position 1 is the specific-number mode, as the stored mode asserted below shows.
		editor.modeSpinner.setSelection(1);
		editor.criteriaEditText.setText("5551234567");
		editor.messageEditText.setText("Busy, call later");
		save(main, editor);

		AutoReply stored = rules().get(0);
		assertEquals(AutoReplyMode.SPECIFIC_NUMBER, stored.mode);
		assertEquals("5551234567", stored.criteria);
		// The new rule is the first one stored, so it shows at row 1, and its mode column shows
		// the enum name.
		View row = TestHost.row(main.autoReplyList, 1);
		assertEquals("5551234567", text(row, R.id.CriteriaTextView));
		assertEquals("SPECIFIC_NUMBER", text(row, R.id.ModeTextView));
		assertEquals("Busy, call later", text(row, R.id.MessageTextView));
	}

	@Test
	public void menuItemOpensTheEditor() {
		SMSMainActivity main = MainScreenTest.launch();
		shadowOf(main).clickMenuItem(R.id.autoreply);
		openEditor(main);
	}

	@Test
	public void editFillsTheEditorAndSaveUpdatesThatRule() {
		storeRule(AutoReplyMode.EVERYONE, "", "first");
		AutoReply rule = storeRule(AutoReplyMode.REGEX, "^555", "Out of office");
		SMSMainActivity main = MainScreenTest.launch();
		// With two rules stored, row 2 is the second one; context choice 0 is edit.
		TestHost.longPressAndChoose(TestHost.row(main.autoReplyList, 2), 0);

		EditAutoreplyActivity editor = openEditor(main);
		assertEquals(AutoReplyMode.REGEX, editor.getSelectedMode());
		assertEquals("^555", editor.criteriaEditText.getText().toString());
		assertEquals("Out of office", editor.messageEditText.getText().toString());
		editor.messageEditText.setText("Back Monday");
		save(main, editor);

		List<AutoReply> rules = rules();
		assertEquals(2, rules.size());
		// The same uuid is still second and the first rule is untouched, so the save updated in
		// place rather than adding or moving a rule, which relies on saveAutoReply updating before
		// it inserts.
		assertEquals(rule.getUuid(), rules.get(1).getUuid());
		assertEquals("Back Monday", rules.get(1).message);
		assertEquals("first", rules.get(0).message);
		assertEquals("Back Monday", text(TestHost.row(main.autoReplyList, 2), R.id.MessageTextView));
	}

	@Test
	public void deleteRemovesTheRule() {
		storeRule(AutoReplyMode.EVERYONE, "", "keep");
		storeRule(AutoReplyMode.CONTACTS, "", "drop");
		SMSMainActivity main = MainScreenTest.launch();
		// Choice 1 deletes; the adapter keeps the extra row plus the one remaining rule, hence a
		// count of 2.
		TestHost.longPressAndChoose(TestHost.row(main.autoReplyList, 2), 1);

		List<AutoReply> rules = rules();
		assertEquals(1, rules.size());
		assertEquals("keep", rules.get(0).message);
		assertEquals(2, main.autoReplyList.getAdapter().getCount());
	}

	@Test
	public void toggleStoresTheEnabledFlag() {
		storeRule(AutoReplyMode.EVERYONE, "", "Hi");
		SMSMainActivity main = MainScreenTest.launch();
		ToggleButton toggle = TestHost.row(main.autoReplyList, 1).findViewById(R.id.EnabledButton);
		assertTrue(toggle.isChecked());
		toggle.performClick();

		// The click alone stores the flag; refreshLists then rebuilds the rows from the table, so
		// the reloaded toggle shows the stored state.
		assertFalse(rules().get(0).enabled);
		main.refreshLists();
		ToggleButton reloaded = TestHost.row(main.autoReplyList, 1).findViewById(R.id.EnabledButton);
		assertFalse(reloaded.isChecked());
	}

	@Test
	public void listShowsEachModesLabel() {
		storeRule(AutoReplyMode.EVERYONE, "x", "a");
		storeRule(AutoReplyMode.CONTACTS, "y", "b");
		storeRule(AutoReplyMode.REGEX, "^1", "c");
		SMSMainActivity main = MainScreenTest.launch();
		// For everyone and contacts rules the criteria column shows a fixed label instead of the
		// stored criteria, and for everyone the mode column is empty; a regex rule shows its
		// pattern and mode name.
		assertEquals("EVERYONE", text(TestHost.row(main.autoReplyList, 1), R.id.CriteriaTextView));
		assertEquals("", text(TestHost.row(main.autoReplyList, 1), R.id.ModeTextView));
		assertEquals("All Contacts", text(TestHost.row(main.autoReplyList, 2), R.id.CriteriaTextView));
		assertEquals("^1", text(TestHost.row(main.autoReplyList, 3), R.id.CriteriaTextView));
		assertEquals("REGEX", text(TestHost.row(main.autoReplyList, 3), R.id.ModeTextView));
	}

	EditAutoreplyActivity newEditor() {
		// Grants the manifest's permissions before setup, as MainScreenTest.launch does.
		TestHost.grantDeclaredPermissions();
		EditAutoreplyActivity editor = Robolectric.buildActivity(EditAutoreplyActivity.class).setup().get();
		TestHost.idle();
		return editor;
	}

	@Test
	public void modeSpinnerShowsThePanelsOfEachMode() {
		EditAutoreplyActivity editor = newEditor();
		// position: criteria panel, number panel
		int[][] visible = { { View.GONE, View.GONE }, { View.VISIBLE, View.VISIBLE }, { View.GONE, View.GONE },
				{ View.VISIBLE, View.GONE } };
		// Each spinner position must leave both panels as its row of the table says: both hidden,
		// both shown, both hidden, and only the criteria panel shown for position 3.
		for (int position = 0; position < visible.length; position++) {
			editor.modeSpinner.setSelection(position);
			TestHost.row(editor.modeSpinner, 0);
			TestHost.idle();
			assertEquals(visible[position][0], editor.criteriaTable.getVisibility());
			assertEquals(visible[position][1], editor.selectContactButton.getVisibility());
		}
	}

	@Test
	public void getSelectedModeAndSelectModeAgree() {
		EditAutoreplyActivity editor = newEditor();
		for (AutoReplyMode mode : AutoReplyMode.values()) {
			// Round trip over every mode, so a new enum constant needs a spinner position that
			// maps back to it.
			editor.selectMode(mode);
			assertEquals(mode, editor.getSelectedMode());
		}
	}

	@Test
	public void menuAppendsTheTokens() {
		EditAutoreplyActivity editor = newEditor();
		editor.messageEditText.setText("From ");
		shadowOf(editor).clickMenuItem(R.id.IncomingNumber);
		shadowOf(editor).clickMenuItem(R.id.IncomingMsg);
		// Each menu item appends its token to the end of the existing text, in the order clicked.
		assertEquals("From [I#][IM]", editor.messageEditText.getText().toString());
	}

	@Test
	public void selectContactFillsTheCriteria() {
		TestContacts.add(7, "Ann", "555-123-4567");
		EditAutoreplyActivity editor = newEditor();
		editor.selectContactButton.performClick();
		TestHost.pickContact(editor, 7);
		// A contact with one number fills the field directly, with no chooser.
		assertEquals("555-123-4567", editor.criteriaEditText.getText().toString());
	}

	@Test
	public void selectContactWithSeveralNumbersAsksWhichOne() {
		TestContacts.add(8, "Bob", "+1 (555) 222-3333");
		TestContacts.add(8, "Bob", "555 222-3333");
		TestContacts.add(8, "Bob", "555-999-0000");
		EditAutoreplyActivity editor = newEditor();
		editor.selectContactButton.performClick();
		TestHost.pickContact(editor, 8);

		// Of the three numbers, two differ only in country code and formatting and are listed
		// once, so the chooser has two entries; entry 1 is the third number, written into the
		// field as stored.
		assertEquals(2, shadowOf(TestHost.latestDialog()).getAdapter().getCount());
		TestHost.chooseNumber(1);
		assertEquals("555-999-0000", editor.criteriaEditText.getText().toString());
	}

	@Test
	public void selectContactWithoutNumbersSaysSo() {
		EditAutoreplyActivity editor = newEditor();
		editor.selectContactButton.performClick();
		TestHost.pickContact(editor, 9);
		// No numbers were added for this contact, so a toast reports it and the criteria field
		// stays empty.
		assertEquals("No Mobile Numbers Found", ShadowToast.getTextOfLatestToast());
		assertEquals("", editor.criteriaEditText.getText().toString());
	}
}
