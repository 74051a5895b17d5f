/*
 * Fills one session card and wires its buttons. bind sets the creator picture, share action,
 * texts, date, sport icon and participant count, and then calls updateUponParticipation. That
 * method swaps the surface colors when the user takes part in the session. It also sets the main
 * button to one of four actions: log in, delete, leave or join. The delete, leave and join actions
 * call SessionRepository, and the Firestore changes they cause reach the list through its own
 * listener.
 */
package com.cynorel.rmp.ui.session.list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.basics.RmpFlexibleViewHolder;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.models.session.SessionModel;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.repositories.SessionRepository;
import com.cynorel.rmp.ui.community.auth.RmpAuthActivity;
import com.cynorel.rmp.utils.GlideApp;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.Toast;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.tomandrieu.utilities.SeeykoViewUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.text.SimpleDateFormat;

public class SessionFlexibleViewHolder extends RmpFlexibleViewHolder {

	/**
	 * Views are looked up once per holder in field initializers and reused on each bind as the
	 * holder is recycled.
	 */
	public CircularImageView sessionCreatorPicture = itemView.findViewById(R.id.session_item_creator_picture);
	public AppCompatTextView sessionDate = itemView.findViewById(R.id.session_item_date);
	public AppCompatTextView sessionSkatepark = itemView.findViewById(R.id.session_item_skatepark);
	public AppCompatTextView sessionDescription = itemView.findViewById(R.id.session_item_description);
	public AppCompatTextView sessionTimeRemaining = itemView.findViewById(R.id.session_item_time_remaining);
	public AppCompatTextView sessionDistance = itemView.findViewById(R.id.session_item_distance);
	public AppCompatImageView sessionSport = itemView.findViewById(R.id.session_item_sport);
	public AppCompatTextView sessionNbUserTv = itemView.findViewById(R.id.session_nb_users);

	private AppCompatImageView shareSessionBtn = itemView.findViewById(R.id.session_share_btn);
	private View sessionFooterLayout = itemView.findViewById(R.id.session_footer_layout);

	private AppCompatButton sessionPrincipalActionButton = itemView.findViewById(R.id.session_action_btn);

	public SessionFlexibleViewHolder(View view, FlexibleAdapter adapter) {
		super(view, adapter);
	}

	/**
	 * Every bind sets every text, icon, color and listener again, because a recycled holder still
	 * shows its previous session.
	 */
	public void bind(final SessionModel session, final Context ctx) {
		super.bind(session, ctx);
		Log.e(getClass().getName(), "binding sesssion");
		// The default photo is used both while loading and on failure, so a missing or broken URL
		// still shows a picture.
		GlideApp.with(itemView.getContext()).load(session.getCreator().getPictureUrl())
				.error(R.drawable.default_user_photo)
				.placeholder(R.drawable.default_user_photo)
				.dontAnimate().into(sessionCreatorPicture);

		// The progress dialog is dismissed whether or not link generation worked. A SHARE
		// analytics event is logged only after a share intent was started, with the session's
		// reference path as its source.
		shareSessionBtn.setOnClickListener(v -> {
			ProgressDialog progressDialog = new ProgressDialog(ctx);
			progressDialog.setMessage(ctx.getString(R.string.generating_link));
			progressDialog.show();
			SessionRepository.getShareableIntent(ctx, session.getReferencePath(), session, LoggedUser.getInstance(ctx).getUser())
					.whenComplete((shareIntent, e) -> {
						progressDialog.dismiss();
						// link generation failed, nothing to share
						if (shareIntent == null) {
							return;
						}
						ctx.startActivity(shareIntent);
						Bundle bundle = new Bundle();
						bundle.putString("source", session.getReferencePath());
						FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.SHARE, bundle);
					});
		});


		sessionSkatepark.setText(session.getSkatepark().getName());
		// An empty description falls back to a "created by" line filled with the creator's name;
		// getDescription() must not be null here.
		if (session.getDescription().isEmpty()) {
			sessionDescription.setText(String.format(ctx.getString(R.string.session_created_by), session.getCreator().getName()));
		} else {
			sessionDescription.setText(session.getDescription());
		}
		sessionTimeRemaining.setText(session.getTimeRemaining(ctx));
		sessionDistance.setText(session.getDistanceToUser(ctx));

		// Two-digit day, two-digit month and four-digit year, separated by slashes, in the
		// device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String formatted = sdf.format(session.getSessionDate());
		sessionDate.setText(formatted);

		try {
			// The drawable name is built from the sport in lower case, so "Skate" looks up
			// ic_sport_skate. getIdentifier returns 0 when nothing matches, and getDrawable then
			// throws, as does a null sport. In both cases the catch shows a question mark.
			int id = itemView.getContext().getResources().getIdentifier("ic_sport_" + session.getSportInSession().toLowerCase(), "drawable", "com.cynorel.rmp");
			sessionSport.setImageDrawable(ResourcesCompat.getDrawable(itemView.getContext().getResources(), id, itemView.getContext().getTheme()));
		} catch (Exception e) {
			sessionSport.setImageDrawable(ResourcesCompat.getDrawable(itemView.getContext().getResources(), R.drawable.ic_question_mark, itemView.getContext().getTheme()));
		}

		final int numberOfUserParticipating = session.getNumberOfUserParticipating();
		final int numberOfUserMax = session.getNumberOfUserMax();

		// Friends-only sessions show participants against the maximum, such as "3/5"; other
		// sessions show only the participant count, "3".
		if (session.isOnlyFriends()) {
			sessionNbUserTv.setText(numberOfUserParticipating + "/" + numberOfUserMax);
		} else {
			sessionNbUserTv.setText(String.valueOf(numberOfUserParticipating));
		}

		// Must run after the sport icon is set, because updateUponParticipation tints that
		// drawable.
		updateUponParticipation(session, LoggedUser.getInstance(ctx).getUser(), ctx);
	}

	private void updateUponParticipation(final SessionModel session, final UserModel currentUser, final Context ctx) {
		final boolean userIsParticipating = session.userIsParticipating(currentUser);
		final boolean userIsCreator = session.isCreator(currentUser);

		//Highlighting the cards uppon that
		TypedValue typedValueSurface = new TypedValue();
		TypedValue typedValueOnSurface = new TypedValue();

		// For a participant the two theme colors swap: the footer takes colorOnSurface, and the
		// icons and texts take colorSurface, which inverts the card's footer.
		ctx.getTheme().resolveAttribute(userIsParticipating ? R.attr.colorOnSurface : R.attr.colorSurface, typedValueSurface, true);
		ctx.getTheme().resolveAttribute(userIsParticipating ? R.attr.colorSurface : R.attr.colorOnSurface, typedValueOnSurface, true);

		// Relative compound drawables need API 17; on older versions the skatepark label gets no
		// icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			sessionSkatepark.setCompoundDrawablesRelativeWithIntrinsicBounds(session.getSkatepark().getListingDrawableRessourceId(), 0, 0, 0);
		}
		sessionFooterLayout.setBackgroundColor(ctx.getResources().getColor(typedValueSurface.resourceId));

		//Changes upon participation
		Drawable wrappedDrawable = DrawableCompat.wrap(sessionSport.getDrawable());
		DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(ctx, typedValueOnSurface.resourceId));

		SeeykoViewUtils.setTextViewDrawableColor(sessionTimeRemaining, ctx.getResources().getColor(typedValueOnSurface.resourceId));
		sessionTimeRemaining.setTextColor(ctx.getResources().getColor(typedValueOnSurface.resourceId));

		SeeykoViewUtils.setTextViewDrawableColor(sessionDate, ctx.getResources().getColor(typedValueOnSurface.resourceId));
		sessionDate.setTextColor(ctx.getResources().getColor(typedValueOnSurface.resourceId));

		SeeykoViewUtils.setTextViewDrawableColor(sessionDistance, ctx.getResources().getColor(typedValueOnSurface.resourceId));
		sessionDistance.setTextColor(ctx.getResources().getColor(typedValueOnSurface.resourceId));

		// Branch order sets the priority: a logged-out user sees only the connect action, and a
		// creator gets delete even if also counted as a participant.
		if (!LoggedUser.getInstance(ctx).userIsLoggedIn()) {
			sessionPrincipalActionButton.setText(R.string.need_user_connect);
			sessionPrincipalActionButton.setOnClickListener(v -> {
				Intent intent = new Intent(ctx, RmpAuthActivity.class);
				ctx.startActivity(intent);
			});
			sessionPrincipalActionButton.setBackgroundColor(ctx.getResources().getColor(R.color.gray600));
			sessionPrincipalActionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_forward_black, 0, 0, 0);
		} else if (userIsCreator) {
			sessionPrincipalActionButton.setText(R.string.session_action_delete);
			sessionPrincipalActionButton.setOnClickListener(view -> deleteSession(session));
			sessionPrincipalActionButton.setBackgroundColor(ctx.getResources().getColor(R.color.redDark));
			sessionPrincipalActionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trash_delete, 0, 0, 0);
		} else if (userIsParticipating) {
			sessionPrincipalActionButton.setText(R.string.session_delete_participation);
			sessionPrincipalActionButton.setOnClickListener(view -> removeFromParticipation(session, ctx));
			sessionPrincipalActionButton.setBackgroundColor(ctx.getResources().getColor(R.color.redEvent));
			sessionPrincipalActionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
		} else {
			sessionPrincipalActionButton.setText(R.string.session_validate_participation);
			sessionPrincipalActionButton.setOnClickListener(view -> addToParticipation(session, ctx));
			sessionPrincipalActionButton.setBackgroundColor(ctx.getResources().getColor(R.color.greenDark));
			sessionPrincipalActionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_validate, 0, 0, 0);
		}
	}

	/**
	 * Deletion happens only when the user taps yes; the dialog is cancelable and has no negative
	 * button, so dismissing it does nothing. The holder's own view supplies the context, themed
	 * with the app's dialog style.
	 */
	private void deleteSession(final SessionModel session) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(sessionCreatorPicture.getContext(), R.style.RideMyPark_AlertDialogStyle));

		builder.setMessage(sessionCreatorPicture.getContext().getResources().getString(R.string.question_go_back))
				.setCancelable(true)
				.setPositiveButton(sessionCreatorPicture.getContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SessionRepository.deleteSession(session);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A null task from the repository is reported with the "you are the creator" error toast.
	 * expanded is reset so the card collapses, since the Firestore change re-binds it.
	 */
	private void addToParticipation(final SessionModel session, final Context ctx) {
		Task<Void> task = SessionRepository.participatingToSession(session, LoggedUser.getInstance(ctx).getUser());
		expanded = false;
		if (task == null) {
			Toast.makeText(ctx, ctx.getString(R.string.error_session_you_are_creato), Toast.LENGTH_SHORT).show();
		} else {
			task.addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					task.isSuccessful();
				}
			});
		}
	}

	/**
	 * Mirrors addToParticipation. A null task gives the same creator error toast, and the card is
	 * collapsed before the change arrives.
	 */
	private void removeFromParticipation(final SessionModel session, final Context ctx) {
		Task<Void> task = SessionRepository.notParticipatingToSession(session, LoggedUser.getInstance(ctx).getUser());
		expanded = false;
		if (task == null) {
			Toast.makeText(ctx, ctx.getString(R.string.error_session_you_are_creato), Toast.LENGTH_SHORT).show();
		} else {
			task.addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					task.isSuccessful();
				}
			});
		}
	}
}
