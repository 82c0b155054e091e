/*
 * onCreate gets the ConcessionsViewModel, gives it the source and WAV extras, observes
 * concessionsLiveData and starts the load. Each Resource update switches the progress layout and
 * replaces the adapter's rows when it carries data. Each row switch calls onConcessionToggled,
 * which splits by row id. The wheelchair row goes through toggleWavRequired with its own listeners
 * and sets the row from the answer. Every other row goes to updateConcession with no callback of
 * its own.
 */
package via.rider.activities.concessions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hannover.rider.R
import via.rider.activities.ToolbarActivity
import via.rider.frontend.entity.rider.WavInfo
import via.rider.frontend.entity.rider.concessions.ConcessionSetting
import via.rider.frontend.response.BaseConcessionsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.model.viewModel.concessions.ConcessionsViewModel

/**
 * The rider's concessions (special settings): the list comes from the server through
 * ConcessionsViewModel, with a wheelchair row first when the account has WAV info. Switching a row
 * sends the change (SetConcessionRequest, or a profile update for the wheelchair row); the list
 * then shows what the server answered.
 */
class ConcessionsActivity : ToolbarActivity() {

    private lateinit var viewModel: ConcessionsViewModel
    private lateinit var progressLayout: View
    /**
     * Created with the activity, since it is an inner class and calls onConcessionToggled.
     */
    private val adapter = ConcessionsAdapter()

    override fun getLayoutResId(): Int = R.layout.activity_concessions

    override fun getToolbarResId(): Int = R.id.toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The provider is tied to this activity, so the same view model, and its loaded data,
        // outlasts a configuration change.
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(ConcessionsViewModel::class.java)
        // A missing source extra becomes an empty string.
        viewModel.source = intent.getStringExtra(EXTRA_SOURCE) ?: ""
        // The cast allows null, so a caller with no WAV info passes null here.
        viewModel.updateWavInfo(intent.getSerializableExtra(EXTRA_WAV_INFO) as WavInfo?)

        val title = intent.getStringExtra(EXTRA_TITLE)
        // A null or empty title keeps the default toolbar title.
        if (!title.isNullOrEmpty()) {
            toolbar?.findViewById<TextView>(R.id.toolbar_title)?.text = title
            setTitle(title)
        }

        progressLayout = findViewById(R.id.progress_layout)
        val list = findViewById<RecyclerView>(R.id.rvConcessions)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        // With the activity as lifecycle owner, updates arrive only while it is started.
        viewModel.concessionsLiveData.observe(this, Observer { resource -> onConcessions(resource) })
        viewModel.loadConcessions(credentialsOrLogin, cityId, clientInfo, credentialsOrLogin?.id)
    }

    private fun onConcessions(resource: Resource<BaseConcessionsResponse>) {
        // The progress layout shows only during LOADING and hides on both SUCCESS and ERROR.
        progressLayout.visibility = if (resource.status == Status.LOADING) View.VISIBLE else View.GONE
        // Rows are replaced whenever data is present, even with ERROR status; null data keeps the
        // current rows.
        resource.data?.concessionsSettings?.let { adapter.setItems(it) }
        if (resource.status == Status.ERROR) {
            showErrorDialog(resource.error, null)
        }
    }

    private fun onConcessionToggled(setting: ConcessionSetting, isChecked: Boolean) {
        // The id is compared as a string before any toInt, because the wheelchair row's "-1" is
        // not a concession id.
        if (setting.id == WAV_ROW_ID) {
            progressLayout.visibility = View.VISIBLE
            viewModel.toggleWavRequired(credentialsOrLogin, cityId, clientInfo, isChecked,
                ResponseListener { },
                ResponseListener { response ->
                    progressLayout.visibility = View.GONE
                    // The row takes the state the server reports and falls back to the switch's
                    // new state only when the response or its WAV info is null. For example,
                    // switching on with a reply of isWav false shows the row off.
                    setting.isEnabled = response?.wavInfo?.isWav ?: isChecked
                    adapter.notifyDataSetChanged()
                },
                ErrorListener { error ->
                    progressLayout.visibility = View.GONE
                    // isEnabled is left unchanged, so rebinding turns the switch back to its state
                    // before the tap.
                    adapter.notifyDataSetChanged()
                    showErrorDialog(error, null)
                })
        } else {
            // Ids of other rows must be integer strings, because toInt throws otherwise.
            viewModel.updateConcession(credentialsOrLogin, cityId, clientInfo, credentialsOrLogin?.id,
                setting.id.toInt(), isChecked, null, setting.fields ?: emptyList())
        }
    }

    private inner class ConcessionsAdapter : RecyclerView.Adapter<ConcessionViewHolder>() {
        private val items = ArrayList<ConcessionSetting>()

        /**
         * Copies the entries into the adapter's own list and redraws all rows.
         */
        fun setItems(settings: List<ConcessionSetting>) {
            items.clear()
            items.addAll(settings)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConcessionViewHolder =
            ConcessionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_concession, parent, false))

        override fun onBindViewHolder(holder: ConcessionViewHolder, position: Int) {
            val setting = items[position]
            holder.name.text = setting.name
            holder.description.text = setting.description
            holder.description.visibility = if (setting.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The old listener is removed first, so setting isChecked on a recycled view does not
            // fire onConcessionToggled for the row it showed before.
            holder.toggle.setOnCheckedChangeListener(null)
            // A null isEnabled counts as off, and a null isActive leaves the switch usable.
            holder.toggle.isChecked = setting.isEnabled == true
            holder.toggle.isEnabled = setting.isActive != false
            holder.toggle.setOnCheckedChangeListener { _, isChecked -> onConcessionToggled(setting, isChecked) }
        }

        override fun getItemCount(): Int = items.size
    }

    private class ConcessionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvConcessionName)
        val description: TextView = view.findViewById(R.id.tvConcessionDescription)
        val toggle: SwitchCompat = view.findViewById(R.id.swConcession)
    }

    companion object {
        private const val EXTRA_WAV_INFO = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_WAV_INFO"
        private const val EXTRA_SOURCE = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_SOURCE"
        private const val EXTRA_TITLE = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_TITLE"

        /**
         * Id of the wheelchair row that ConcessionsViewModel puts first.
         */
        private const val WAV_ROW_ID = "-1"

        /**
         * A null title leaves the toolbar's default title.
         */
        @JvmStatic
        fun createIntent(context: Context, wavInfo: WavInfo?, source: String, title: String?): Intent =
            Intent(context, ConcessionsActivity::class.java)
                .putExtra(EXTRA_WAV_INFO, wavInfo)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_TITLE, title)

        /**
         * Returns the same intent as createIntent.
         */
        @JvmStatic
        fun buildIntent(context: Context, wavInfo: WavInfo?, source: String, title: String?): Intent =
            createIntent(context, wavInfo, source, title)
    }
}
