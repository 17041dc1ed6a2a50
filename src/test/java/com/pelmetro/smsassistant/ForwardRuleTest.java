/*
 * Tests the forward tab of the main screen and AutoForwardAdapter against DatabaseHelper. The list
 * shows one row per stored rule followed by a footer row holding the number field, the contacts
 * button and the add button, so with no rules the footer is row 0. Rules are added either through
 * the footer's add button or straight through the helper.
 */
package com.pelmetro.smsassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForwardRuleTest {
	DatabaseHelper db;

	@Before
	public void setUp() {
		db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		TestContacts.register();
	}

	SMSMainActivity forwardTab() {
		SMSMainActivity main = MainScreenTest.launch();
		// Tab index 2 is the Forward tab.
		main.tabs.setCurrentTab(2);
		return main;
	}

	static void clickAdd(SMSMainActivity main) {
		// The footer follows the rules, so it is the last row.
		int footer = main.autoForwardList.getAdapter().getCount() - 1;
		((Button) TestHost.row(main.autoForwardList, footer).findViewById(R.id.AddAutoForwardButton)).performClick();
	}

	@Test
	public void addStoresListsAndClearsTheNumber() {
		SMSMainActivity main = forwardTab();
		main.phoneNumberEdit.setText("5552223333");
		clickAdd(main);

		assertEquals("5552223333", db.loadForwardRules().get(0).forwardNumber);
		assertEquals(2, main.autoForwardList.getAdapter().getCount());
		assertEquals("", main.phoneNumberEdit.getText().toString());
		// The field is now empty, so this second click must store nothing.
		clickAdd(main);
		assertEquals(1, db.loadForwardRules().size());
		assertTrue(TestContacts.allClosed());
	}

	@Test
	public void contactsButtonFillsTheNumber() {
		TestContacts.add(3, "Cy", "555-444-5555");
		TestContacts.add(4, "Di", "555-666-7777");
		TestContacts.add(4, "Di", "555-888-9999");
		SMSMainActivity main = forwardTab();
		TestHost.row(main.autoForwardList, 0).findViewById(R.id.ContactsButton).performClick();
		TestHost.pickContact(main, 3);
		assertEquals("555-444-5555", main.phoneNumberEdit.getText().toString());

		TestHost.row(main.autoForwardList, 0).findViewById(R.id.ContactsButton).performClick();
		TestHost.pickContact(main, 4);
		// The second contact has two distinct numbers, so a chooser opens, and entry 1 is the
		// number added second.
		TestHost.chooseNumber(1);
		assertEquals("555-888-9999", main.phoneNumberEdit.getText().toString());
	}

	@Test
	public void longPressAsksBeforeDeleting() {
		db.addForwardRule("5552223333");
		SMSMainActivity main = forwardTab();
		TestHost.row(main.autoForwardList, 0).performLongClick();
		TestHost.idle();
		assertEquals("Delete AutoForward to 5552223333?",
				shadowOf(TestHost.latestDialog()).getMessage().toString());
		// Negative keeps the rule; asking again and confirming deletes it, leaving only the
		// footer.
		TestHost.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, db.loadForwardRules().size());

		TestHost.row(main.autoForwardList, 0).performLongClick();
		TestHost.idle();
		TestHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(db.loadForwardRules().isEmpty());
		assertEquals(1, main.autoForwardList.getAdapter().getCount());
	}

	@Test
	public void toggleFlipsTheStoredFlag() {
		db.addForwardRule("5552223333");
		SMSMainActivity main = forwardTab();
		ToggleButton toggle = TestHost.row(main.autoForwardList, 0).findViewById(R.id.EnableToggleButton);
		assertTrue(toggle.isChecked());
		// Each click runs the SQL flip in updateForwardRule; the toggle is looked up again from
		// the current row before it is checked.
		toggle.performClick();
		assertFalse(db.getForwardRule("5552223333").enabled);
		toggle = TestHost.row(main.autoForwardList, 0).findViewById(R.id.EnableToggleButton);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertTrue(db.getForwardRule("5552223333").enabled);
	}

	@Test
	public void deletesRemoveOnlyTheNumberGiven() {
		db.addForwardRule("5551111111");
		db.addForwardRule("5552222222");
		db.addForwardRule("5553333333");
		AutoForwardAdapter adapter = new AutoForwardAdapter(MainScreenTest.launch());
		// One removal by the rule at position 1 and one by number leave only the first rule, and
		// the table no longer holds the second.
		adapter.deleteRule(adapter.getRuleAt(1));
		adapter.deleteByNumber("5553333333");
		assertEquals(1, adapter.getCount());
		assertEquals("5551111111", adapter.getRuleAt(0).forwardNumber);
		assertNull(db.getForwardRule("5552222222"));
	}
}
