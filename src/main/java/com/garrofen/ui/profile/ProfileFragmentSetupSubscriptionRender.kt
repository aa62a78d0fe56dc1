/*
 * Writes the subscription line to the expiry text only while the fragment is attached.
 */
package com.garrofen.ui.profile

internal fun ProfileFragment.setupSubscriptionRender(datePart: String, count: Int, max: Int) {
    if (isAdded) {
        b.tvProExpiry.text = buildSubscriptionLine(datePart, count, max)
    }
}
