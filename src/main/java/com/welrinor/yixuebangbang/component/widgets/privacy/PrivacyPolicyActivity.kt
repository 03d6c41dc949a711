/*
 * Shows the privacy policy on TermsActivity's page, changing only its title and text.
 */
package com.welrinor.yixuebangbang.component.widgets.privacy

import com.welrinor.yixuebangbang.R

/**
 * The privacy policy, as text.
 */
class PrivacyPolicyActivity : TermsActivity() {
    override val titleRes = R.string.privacy_tips_key2
    override val textRes = R.string.privacy_policy_text
}
