/*
 * Lists clients in a RecyclerView and passes a tapped row's client to onItemClick. updateData
 * matches rows by clientId and compares contents with equals before swapping in the new list. bind
 * shows the name, phone, a person-or-entity label and an initials avatar, and it hides the
 * created-at field.
 */
package com.garrofen.ui.clients

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.data.entity.Client
import com.garrofen.databinding.ItemClientBinding

class ClientsAdapter(
    private var clients: List<Client>,
    private val onItemClick: (Client) -> Unit
) : RecyclerView.Adapter<ClientsAdapter.ViewHolder>() {

    fun updateData(newClients: List<Client>) {
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = clients.size
            override fun getNewListSize() = newClients.size
            override fun areItemsTheSame(oldPos: Int, newPos: Int) =
                clients[oldPos].clientId == newClients[newPos].clientId
            override fun areContentsTheSame(oldPos: Int, newPos: Int) =
                clients[oldPos] == newClients[newPos]
        })
        clients = newClients
        diff.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemClientBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(clients[position])
    }

    override fun getItemCount() = clients.size

    inner class ViewHolder(private val binding: ItemClientBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(client: Client) {
            binding.tvName.text = client.displayName
            binding.tvPhone.text = client.phoneNumber
            binding.tvClientType.text =
                if (client.isLegalEntity) "Юр. лицо" else "Физ. лицо"
            // Cleared and hidden on every bind, so a recycled row never keeps text from an earlier
            // client.
            binding.tvCreatedAt.text = ""
            binding.tvCreatedAt.visibility = View.GONE

            // Takes the first letters of the first two space-separated parts of fullName,
            // uppercased: "ivan petrov" gives "IP". Empty parts still count toward the two, so "A
            // B" splits into "A", "" and "B" and yields only "A". A blank name gives an empty
            // avatar.
            val initials = client.fullName
                .split(" ")
                .take(2)
                .mapNotNull { it.firstOrNull()?.uppercaseChar() }
                .joinToString("")
            binding.tvAvatar.text = initials

            // Captures this bind's client, so a reused holder reports the client it currently
            // shows.
            binding.root.setOnClickListener { onItemClick(client) }
        }
    }
}
