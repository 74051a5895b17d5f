/*
 * Wraps one SessionModel as an expandable FlexibleAdapter item so that a session list can show and
 * filter it. The adapter inflates session_item_holder and builds a SessionFlexibleViewHolder from
 * it. On each bind, the item passes the session and its stored context to that holder. filter lets
 * the adapter's search keep items whose text fields contain the query, and equality follows the
 * wrapped session.
 */
package com.cynorel.rmp.ui.session.list

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.cynorel.rmp.R
import com.cynorel.rmp.adapter.basics.RmpAbstractExpandableItem
import com.cynorel.rmp.models.session.SessionModel
import com.cynorel.rmp.utils.Log
import com.tomandrieu.utilities.SeeykoUtils

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible

import java.util.Locale

class SessionFlexibleItem(
    var session: SessionModel,
    private val ctx: Context,
) : RmpAbstractExpandableItem<SessionFlexibleViewHolder>(),
    IFilterable<String> {

    override fun getLayoutRes(): Int {
        return R.layout.session_item_holder
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>?): SessionFlexibleViewHolder {
        return SessionFlexibleViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder?>>?,
        holder: SessionFlexibleViewHolder?,
        position: Int,
        payloads: List<Any?>?,
    ) {
        // Logs every bind at error level, with its position and session.
        Log.e("bind", "$position session: $session")
        holder?.bind(session, ctx)

        // Keeps the last bound holder in the field inherited from the base item, even when it is
        // null.
        this.holder = holder
    }

    /**
     * Matches the constraint, case-insensitively, against the sport name, the description,
     * the skatepark country and name, and the creator name.
     */
    override fun filter(constraint: String): Boolean {

        // A sport with no string resource gets id 0; it is matched as the unknown label, as the
        // details screen shows it.
        val sportId = SeeykoUtils.getIdentifier(session.sportInSession, "string", ctx)
        val sportName = ctx.getString(if (sportId != 0) sportId else R.string.unknow)

        // Each field is lowercased with the default locale and checked for containment. A null
        // description, skatepark or creator fails its test through == true instead of throwing.
        // For example, "Park" matches a skatepark named "Central park". The creator's
        // nameLowerCase is used as stored, without lowercasing it here.
        return sportName.lowercase(Locale.getDefault()).contains(constraint.lowercase(Locale.getDefault()))
                || (session.description?.lowercase(Locale.getDefault())
            ?.contains(constraint.lowercase(Locale.getDefault())) == true)
                || (session.skatepark?.country?.lowercase(Locale.getDefault())
            ?.contains(constraint.lowercase(Locale.getDefault())) == true)
                || (session.skatepark?.name?.lowercase(Locale.getDefault())
            ?.contains(constraint.lowercase(Locale.getDefault())) == true)
                || (session.skatepark?.country?.lowercase(Locale.getDefault())
            ?.contains(constraint.lowercase(Locale.getDefault())) == true)
                || (session.creator?.nameLowerCase?.contains(constraint.lowercase(Locale.getDefault())) == true)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other is SessionFlexibleItem -> {
                session == other.session
            }
            else -> {
                false
            }
        }
    }

    override fun hashCode(): Int {
        var result = session.hashCode()
        // The hash is 31 times the session hash plus the context hash.
        result = 31 * result + ctx.hashCode()
        return result
    }
}
