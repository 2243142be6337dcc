/*
 * Exercises the question-and-answer screens against a live test backend. Questions are asked
 * either straight through ApiClient (ask) or through the AskQuestionActivity form
 * (submitQuestion). They are answered through AnswerQuestionActivity or ApiClient.configureItem,
 * and the server's queues are read back to check the outcome. Each screen is built with setup and
 * the backend then settled, so the first load has arrived before views are read; list and adapter
 * find a fragment by tag and unwrap the header-wrapped ItemArrayAdapter. Each signup leaves the
 * new account current, so tests ask as the account signed up last and switch with as before
 * answering.
 */
package com.dranodex.gifboom.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranodex.gifboom.AnswerQuestionActivity;
import com.dranodex.gifboom.AskQuestionActivity;
import com.dranodex.gifboom.QuestionAnswerActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.TestBackend;
import com.dranodex.gifboom.UserDetailActivity;
import com.dranodex.gifboom.UserQAListActivity;
import com.dranodex.gifboom.fragments.QuestionQueueFragment;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ItemArrayAdapter;
import com.dranodex.gifboom.util.ListResponse;
import com.dranodex.gifboom.util.UploadStatus;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Q&A jobs (D10-D13): ask, the queue, answer, published answers, invite. */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {

	@Before
	public void startBackend() throws Exception {
		// The backend is started but the database is not reset; tests keep apart by signing up
		// accounts with unique names.
		TestBackend.start();
	}

	/**
	 * Switches the signed-in account both in memory and on disk, since the screens and ApiClient
	 * calls that follow act as this user.
	 */
	private static void as(User user) {
		User.setCurrentUser(user);
		user.saveToDisk();
	}

	/**
	 * users is a username string and anonymous is "1" or "0"; the status check makes a refused ask
	 * fail here rather than later as an empty queue.
	 */
	private static void ask(String users, String body, String anonymous) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		q.put("users", users);
		q.put("body", body);
		q.put("anonymous", anonymous);
		assertEquals("ok", ApiClient.bulkCreateQuestions(q).getStatus());
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Settling after setup lets the loads the screen starts while being created finish, so
		// lists and fields are filled when read.
		TestBackend.settle();
		return activity;
	}

	private static UserDetailActivity profile(User user) throws Exception {
		return start(UserDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
				.putExtra("com.dranodex.gifboom.userid", user.getId()));
	}

	/** Makes the current account older than the day the app asks for before one may ask others. */
	private static void ageCurrentUser(long millis) throws Exception {
		// Only the private createdAt of the local current user changes; the server record keeps
		// its real creation time. For example, 2 days back is allowed to ask and 23 hours back is
		// refused.
		Field created = User.class.getDeclaredField("createdAt");
		created.setAccessible(true);
		created.set(User.getCurrentUser(), new Date(System.currentTimeMillis() - millis));
	}

	private static String latestDialogMessage() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog has been shown or the latest one is not an AlertDialog, because
		// instanceof is false for null.
		return d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage().toString() : null;
	}

	private static QuestionAnswerActivity ownQa(User user) throws Exception {
		return start(QuestionAnswerActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuestionAnswerActivity.class)
				.putExtra("com.dranodex.gifboom.userid", user.getId()));
	}

	/** The feed list of the fragment tagged tag in the activity. */
	private static ListView list(Activity activity, String tag) {
		// A tag that matches no fragment gives null and a NullPointerException on the next line.
		android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentActivity) activity)
				.getSupportFragmentManager().findFragmentByTag(tag);
		return (ListView) f.getView().findViewById(R.id.items_listView);
	}

	private static ItemArrayAdapter adapter(ListView list) {
		// The list wraps its adapter in a HeaderViewListAdapter because it has header or footer
		// views, so the feed adapter is taken from inside it.
		return (ItemArrayAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static void submitQuestion(AskQuestionActivity ask, String users, String body, boolean anonymous) throws Exception {
		// A null users leaves the recipient field as the screen filled it, which is how a
		// prefilled recipient is kept.
		if (users != null) {
			((EditText) ask.findViewById(R.id.text_users)).setText(users);
		}
		((EditText) ask.findViewById(R.id.text_body)).setText(body);
		((android.widget.CheckBox) ask.findViewById(R.id.checkbox_anonymous)).setChecked(anonymous);
		ask.findViewById(R.id.ask_question_button).performClick();
		TestBackend.settle();
	}

	@Test
	public void askFromOwnQaScreenReachesTheAskedUsersQueue() throws Exception {
		User bob = TestBackend.signup(TestBackend.uniqueName("bob"));
		User amy = TestBackend.signup(TestBackend.uniqueName("amy"));
		UserDetailActivity profile = profile(amy);
		profile.findViewById(R.id.myqa_button).performClick();
		// The My Q&A button started QuestionAnswerActivity with a plain start, and that intent is
		// built here.
		QuestionAnswerActivity qa = start(QuestionAnswerActivity.class, shadowOf(profile).getNextStartedActivity());
		qa.getSupportActionBar().getCustomView().findViewById(R.id.add_qa_button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(qa).getNextStartedActivityForResult();
		Intent next = request.intent;
		assertEquals(AskQuestionActivity.class.getName(), next.getComponent().getClassName());
		// Request code 0 is what the Q&A screen uses for the ask screen, so the result comes back
		// to it below.
		assertEquals(0, request.requestCode);
		AskQuestionActivity ask = start(AskQuestionActivity.class, next);
		submitQuestion(ask, bob.getUsername(), "Favourite gif?", false);
		assertTrue(ask.isFinishing());
		// Back on the Q&A screen, the list shows the published tab.
		shadowOf(qa).receiveResult(next, shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
		TestBackend.settle();
		assertTrue(qa.getSupportFragmentManager().findFragmentByTag("qaFragment") != null);

		as(bob);
		ListResponse<Item> queue = ApiClient.getUnansweredQuestions(bob.getId(), 1);
		assertEquals(1, queue.getData().size());
		assertEquals("Favourite gif?", queue.getData().get(0).getBody());
		// A question that is not anonymous carries the asker's username as its title.
		assertEquals(amy.getUsername(), queue.getData().get(0).getTitle());
	}

	@Test
	public void queueRowAnsweredLeavesTheQueueAndShowsAmongPublished() throws Exception {
		User bob = TestBackend.signup(TestBackend.uniqueName("bob"));
		TestBackend.signup(TestBackend.uniqueName("amy"));
		// Asked anonymously ("1"); the queue row still shows the body.
		ask(bob.getUsername(), "Cats or dogs?", "1");
		as(bob);
		QuestionAnswerActivity qa = ownQa(bob);
		ListView queue = list(qa, "questionFragment");
		assertEquals(1, adapter(queue).getCount());
		// A null convertView makes the adapter build a fresh row, so the row's text and click are
		// exactly what the adapter binds.
		View row = adapter(queue).getView(0, null, queue);
		assertEquals("Cats or dogs?", ((TextView) row.findViewById(R.id.question_textView)).getText().toString());
		row.performClick();
		// Tapping a queue row starts the answer screen for a result, and the Q&A screen refreshes
		// on that result.
		Intent next = shadowOf(qa).getNextStartedActivityForResult().intent;
		AnswerQuestionActivity answer = start(AnswerQuestionActivity.class, next);
		assertEquals("Cats or dogs?", ((TextView) answer.findViewById(R.id.question_body_textView)).getText().toString());
		((EditText) answer.findViewById(R.id.text_body)).setText("Cats, always.");
		answer.findViewById(R.id.answer_question_button).performClick();
		TestBackend.settle();
		assertTrue(answer.isFinishing());

		// The answered question leaves the unanswered queue and appears once among the published
		// answers.
		assertEquals(0, ApiClient.getUnansweredQuestions(bob.getId(), 1).getData().size());
		ListResponse<Item> published = ApiClient.getAnsweredQuestions(bob.getId(), null);
		assertEquals(1, published.getData().size());
		assertEquals("Cats, always.", published.getData().get(0).getBody());

		// RESULT_OK with no data is enough to make the Q&A screen show and reload its published
		// tab.
		shadowOf(qa).receiveResult(next, Activity.RESULT_OK, null);
		TestBackend.settle();
		ListView answers = list(qa, "qaFragment");
		assertEquals(1, adapter(answers).getCount());
		View answerRow = adapter(answers).getView(0, null, answers);
		assertEquals("Cats or dogs?", ((TextView) answerRow.findViewById(R.id.question_textView)).getText().toString());
		assertEquals("Cats, always.", ((TextView) answerRow.findViewById(R.id.answer_textView)).getText().toString());
	}

	@Test
	public void theQueueAndTheAnswersListComeBackWhenTheScreenIsRecreated() throws Exception {
		User bob = TestBackend.signup(TestBackend.uniqueName("bob"));
		TestBackend.signup(TestBackend.uniqueName("amy"));
		ask(bob.getUsername(), "Still there?", "0");
		as(bob);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionAnswerActivity.class)
				.putExtra("com.dranodex.gifboom.userid", bob.getId());
		ActivityController<QuestionAnswerActivity> qa = Robolectric.buildActivity(QuestionAnswerActivity.class, intent).setup();
		TestBackend.settle();
		// recreate destroys the screen and builds it again from saved state; the settle lets the
		// reload after recreation finish.
		qa.recreate();
		TestBackend.settle();
		ListView queue = list(qa.get(), "questionFragment");
		assertEquals(1, adapter(queue).getCount());
		assertEquals("Still there?", adapter(queue).getItemAt(0).getBody());

		ActivityController<UserQAListActivity> answers = Robolectric.buildActivity(UserQAListActivity.class,
				new Intent(intent).setClass(RuntimeEnvironment.getApplication(), UserQAListActivity.class)).setup();
		TestBackend.settle();
		answers.recreate();
		TestBackend.settle();
		// Nothing has been answered yet, so the published list is empty and the empty view is
		// shown instead.
		assertEquals(0, adapter(list(answers.get(), "qaFragment")).getCount());
		assertEquals(View.VISIBLE, answers.get().findViewById(R.id.no_items_view).getVisibility());
	}

	@Test
	public void askFromAnotherUsersProfileGoesThroughTheirQaListAndMayBeAnonymous() throws Exception {
		User bob = TestBackend.signup(TestBackend.uniqueName("bob"));
		TestBackend.signup(TestBackend.uniqueName("cat"));
		ask(bob.getUsername(), "Best movie?", "0");
		as(bob);
		Item question = ApiClient.getUnansweredQuestions(bob.getId(), 1).getData().get(0);
		Map<String, String> answer = new HashMap<String, String>();
		// The question id serves both as the item to configure and as the question_id field, which
		// publishes the answer without the answer screen.
		answer.put("item[question_id]", question.getItemId());
		answer.put("item[body]", "Alien.");
		ApiClient.configureItem(question.getItemId(), answer);

		// This signup makes the third account current, and the ageing below applies to it.
		TestBackend.signup(TestBackend.uniqueName("amy"));
		// 2 × 24 × 3600 × 1000 = 172,800,000 ms, more than the one day the app requires.
		ageCurrentUser(2 * 24 * 3600 * 1000L);
		UserDetailActivity profile = profile(bob);
		profile.findViewById(R.id.ask_button).performClick();
		Intent next = shadowOf(profile).getNextStartedActivity();
		// The ask button opens the profile owner's Q&A list, passing the owner's id.
		assertEquals(bob.getId(), next.getStringExtra("com.dranodex.gifboom.userid"));
		UserQAListActivity list = start(UserQAListActivity.class, next);
		ListView answers = list(list, "qaFragment");
		assertEquals(1, adapter(answers).getCount());
		View row = adapter(answers).getView(0, null, answers);
		assertEquals("Alien.", ((TextView) row.findViewById(R.id.answer_textView)).getText().toString());

		list.findViewById(R.id.askq_button).performClick();
		AskQuestionActivity ask = start(AskQuestionActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		assertEquals(bob.getUsername(), ((EditText) ask.findViewById(R.id.text_users)).getText().toString());
		// Arriving from another user's list, the recipient is filled in and anonymous starts
		// checked.
		assertTrue(((android.widget.CheckBox) ask.findViewById(R.id.checkbox_anonymous)).isChecked());
		// null keeps the prefilled recipient, and the anonymous box stays checked.
		submitQuestion(ask, null, "Who are you?", true);
		assertTrue(ask.isFinishing());

		as(bob);
		Item asked = ApiClient.getUnansweredQuestions(bob.getId(), 1).getData().get(0);
		assertEquals("Who are you?", asked.getBody());
		// An anonymous question has an empty title instead of the asker's username.
		assertEquals("", asked.getTitle());
	}

	@Test
	public void anAccountYoungerThanADayIsToldItMayNotAskYet() throws Exception {
		User bob = TestBackend.signup(TestBackend.uniqueName("bob"));
		TestBackend.signup(TestBackend.uniqueName("amy"));
		// 23 × 3600 × 1000 = 82,800,000 ms, under a day, so the tap shows the refusal dialog and
		// starts no screen.
		ageCurrentUser(23 * 3600 * 1000L);
		UserDetailActivity profile = profile(bob);
		profile.findViewById(R.id.ask_button).performClick();
		assertEquals(null, shadowOf(profile).getNextStartedActivity());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ask_not_allowed), latestDialogMessage());
	}

	@Test
	public void aFailedAskShowsTheServersReasonOrTheFixedTextAndStays() throws Exception {
		User bob = TestBackend.signup(TestBackend.uniqueName("bob"));
		// The account just signed up is current, so this is its own Q&A screen.
		QuestionAnswerActivity qa = ownQa(bob);
		qa.getSupportActionBar().getCustomView().findViewById(R.id.add_qa_button).performClick();
		AskQuestionActivity ask = start(AskQuestionActivity.class, shadowOf(qa).getNextStartedActivity());
		submitQuestion(ask, "nobody-by-this-name", "Hello?", false);
		assertFalse(ask.isFinishing());
		// When the server gives a reason, the dialog shows it word for word and the form stays
		// open.
		assertEquals("No user named nobody-by-this-name.", latestDialogMessage());

		// With a token the server refuses, no reason comes back, so the fixed failure text is
		// shown instead.
		User.getCurrentUser().setAuthenticationToken("expired");
		submitQuestion(ask, bob.getUsername(), "Hello?", false);
		assertFalse(ask.isFinishing());
		assertEquals("Ask question failed, please try again later.", latestDialogMessage());
	}

	@Test
	public void askFromTheQueueMenuStartsWithNoRecipient() throws Exception {
		User bob = TestBackend.signup(TestBackend.uniqueName("bob"));
		QuestionAnswerActivity qa = ownQa(bob);
		RoboMenu menu = new RoboMenu(qa);
		// onCreatePanelMenu fills the RoboMenu as the options menu would be filled; 102 is the id
		// the ask entry is added under.
		qa.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((RoboMenuItem) menu.findItem(102)).click();
		Intent next = shadowOf(qa).getNextStartedActivityForResult().intent;
		assertEquals(AskQuestionActivity.class.getName(), next.getComponent().getClassName());
		AskQuestionActivity ask = start(AskQuestionActivity.class, next);
		// Asked from the menu, the recipient field starts empty.
		assertEquals("", ((EditText) ask.findViewById(R.id.text_users)).getText().toString());
	}

	@Test
	public void anAnswerSentJustBeforeLeavingIsStillPublished() throws Exception {
		User bob = TestBackend.signup(TestBackend.uniqueName("bob"));
		TestBackend.signup(TestBackend.uniqueName("amy"));
		ask(bob.getUsername(), "Tea or coffee?", "0");
		as(bob);
		QuestionAnswerActivity qa = ownQa(bob);
		ListView queue = list(qa, "questionFragment");
		adapter(queue).getView(0, null, queue).performClick();
		ActivityController<AnswerQuestionActivity> answer = Robolectric.buildActivity(AnswerQuestionActivity.class,
				shadowOf(qa).getNextStartedActivityForResult().intent).setup();
		TestBackend.settle();
		((EditText) answer.get().findViewById(R.id.text_body)).setText("Tea.");
		answer.get().findViewById(R.id.answer_question_button).performClick();
		// The screen is torn down right after the tap and before any settle, yet the answer still
		// reaches the server.
		answer.pause().stop().destroy();
		TestBackend.settle();
		assertEquals("Tea.", ApiClient.getAnsweredQuestions(bob.getId(), null).getData().get(0).getBody());
	}

	@Test
	public void queuePagesOnScrollAndAnsweringAnAnsweredQuestionFails() throws Exception {
		User bob = TestBackend.signup(TestBackend.uniqueName("bob"));
		User amy = TestBackend.signup(TestBackend.uniqueName("amy"));
		// 21 questions, one more than the 20 the first page loads.
		for (int i = 0; i < 21; i++) {
			ask(bob.getUsername(), "Question " + i, "0");
		}
		as(bob);
		QuestionAnswerActivity qa = ownQa(bob);
		QuestionQueueFragment feed = (QuestionQueueFragment) qa.getSupportFragmentManager().findFragmentByTag("questionFragment");
		ListView queue = list(qa, "questionFragment");
		assertEquals(20, adapter(queue).getCount());
		// Scrolling to the last row, advancing the main looper, then reporting an idle scroll is
		// what makes the fragment fetch the next page.
		queue.setSelection(queue.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		feed.onScrollStateChanged(queue, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestBackend.settle();
		assertEquals(21, adapter(queue).getCount());
		// Newest questions come first, so the oldest, Question 0, lands at index 20 on the second
		// page.
		assertEquals("Question 0", adapter(queue).getItemAt(20).getBody());

		View row = adapter(queue).getView(0, null, queue);
		// The row text is the body followed by " @" and the asker's username.
		assertEquals("Question 20 @" + amy.getUsername(), ((TextView) row.findViewById(R.id.question_textView)).getText().toString());
		row.performClick();
		Intent next = shadowOf(qa).getNextStartedActivityForResult().intent;
		Map<String, String> answer = new HashMap<String, String>();
		answer.put("item[question_id]", next.getStringExtra("com.dranodex.gifboom.itemid"));
		answer.put("item[body]", "First.");
		// The question is answered directly through the API, so the answer screen opened next sees
		// a question that has already been answered.
		ApiClient.configureItem(next.getStringExtra("com.dranodex.gifboom.itemid"), answer);
		AnswerQuestionActivity again = start(AnswerQuestionActivity.class, next);
		assertEquals("Question 20 @" + amy.getUsername(), ((TextView) again.findViewById(R.id.question_body_textView)).getText().toString());
		((EditText) again.findViewById(R.id.text_body)).setText("Second.");
		again.findViewById(R.id.answer_question_button).performClick();
		TestBackend.settle();
		// A second answer to the same question fails, the screen stays open and the fixed failure
		// text is shown.
		assertFalse(again.isFinishing());
		assertEquals("Answer question failed.", latestDialogMessage());
	}

	@Test
	public void emptyQueueOffersInviteByEmailOrSms() throws Exception {
		User bob = TestBackend.signup(TestBackend.uniqueName("bob"));
		QuestionAnswerActivity qa = ownQa(bob);
		// With an empty queue the invite button is shown along with the no-questions title.
		View request = qa.findViewById(R.id.request_button);
		assertEquals(View.VISIBLE, request.getVisibility());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.question_list_no_question),
				((TextView) qa.findViewById(R.id.no_items_titleView)).getText().toString());
		// Both invite routes send this exact text, built from the current username.
		String message = "Ask me anything on GifBoom! My username is @" + bob.getUsername();

		request.performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		// Entry 0 is email: a chooser wrapping an ACTION_SEND that carries the invite text.
		shadowOf(chooser).clickOnItem(0);
		Intent email = shadowOf(qa).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, email.getAction());
		Intent send = email.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(message, send.getStringExtra(Intent.EXTRA_TEXT));

		request.performClick();
		// Entry 1 is SMS: an intent typed for the messaging app, with the text in sms_body.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent sms = shadowOf(qa).getNextStartedActivityForResult().intent;
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(message, sms.getStringExtra("sms_body"));

		// The invite button in the tabs offers the same chooser.
		qa.findViewById(R.id.requestQuestion_button).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent fromTabs = shadowOf(qa).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, ((Intent) fromTabs.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void anUploadInProgressShowsInTheQueueAsAnUploadRow() throws Exception {
		User bob = TestBackend.signup(TestBackend.uniqueName("bob"));
		QuestionAnswerActivity qa = ownQa(bob);
		Item draft = Item.createDraft();
		// The draft is marked as uploading so the queue shows it as an upload row with progress.
		draft.setState(UploadStatus.UPLOADING);
		qa.sendBroadcast(new Intent("com.dranodex.gifboom.item_upload").putExtra("com.dranodex.gifboom.item", draft)
				.putExtra("com.dranodex.gifboom.item_upload_progress", 40));
		TestBackend.settle();
		// Once the queue has a row, the invite button is hidden.
		assertEquals(View.GONE, qa.findViewById(R.id.request_button).getVisibility());
		ListView queue = list(qa, "questionFragment");
		assertEquals(1, adapter(queue).getCount());
		View row = adapter(queue).getView(0, null, queue);
		// The row's progress bar shows the progress value of 40 sent with the broadcast.
		assertEquals(40, ((ProgressBar) row.findViewById(R.id.feed_item_upload_progressBar)).getProgress());
	}
}
