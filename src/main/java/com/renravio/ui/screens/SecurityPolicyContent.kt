/*
 * Renders a fixed Bengali-language purchase policy as one scrolling Column, where bold bodyLarge
 * headings open each section and bodyMedium paragraphs follow, so the order of the Text calls is
 * the reading order. The policy says purchased PDFs are for study inside the app only, explains
 * why sharing, selling and printing are refused, and ends with a request and a prayer. All type
 * styles and colours come from MaterialTheme, so the text follows the active theme.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The security policy that Home shows in a dialog. Keeping this as a composable lambda value means
 * callers invoke it as securityPolicyContent(). It scrolls on its own, so it cannot sit inside
 * another vertical scroll container, which would give it infinite max height.
 */
internal val securityPolicyContent: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The first heading asks why the reader is buying the PDFs. The raw string keeps its line
        // break, so the heading shows on two lines.
        Text(
            text = """প্রথম প্রশ্ন
আপনি কেন আমাদের পিডিএফ ক্রয় করবেন?""",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyLarge
        )

        // Lists sharing, selling and printing as purposes that are not valid. The blank line
        // inside the raw string leaves a paragraph gap before the conclusion.
        Text(
            text = """যদি আপনার উত্তর হয়—
• শেয়ার করার জন্য,
• বিক্রয় করার জন্য, অথবা
• প্রিন্ট করার জন্য,

তাহলে দুঃখিত, এই উদ্দেশ্যে আমাদের পিডিএফ সংগ্রহ করা সঠিক বা বৈধ নয়।""",
            modifier = Modifier.padding(vertical = 8.dp),
            style = MaterialTheme.typography.bodyMedium
        )

        // Gives the allowed use, which is reading only through the app and taking personal notes.
        // It has no padding of its own, so it relies on the previous Text's bottom padding.
        Text(
            text = """কিন্তু যদি আপনার উদ্দেশ্য হয় শুধুমাত্র পড়াশোনা করা, তাহলে আলোকপথ একাডেমি আপনাকে সেই সুবিধাই প্রদান করেছে। আপনি আমাদের পিডিএফ ক্রয় করে শুধুমাত্র আলোকপথ একাডেমি অ্যাপের মাধ্যমে তা পড়তে পারবেন এবং প্রয়োজন অনুযায়ী নিজের খাতায় নোট বা লিখে রাখতে পারবেন।""",
            style = MaterialTheme.typography.bodyMedium
        )

        // The larger gap marks the start of the second section.
        Spacer(modifier = Modifier.height(12.dp))

        Text(
            text = "কেন শেয়ার, বিক্রয় বা প্রিন্ট করা অনুমোদিত নয়?",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyLarge
        )

        // Holds three paragraphs split by blank lines: the work behind each PDF, why resale is
        // unfair, and printed books offered in place of self-printing.
        Text(
            text = """আমাদের প্রতিটি পিডিএফ দীর্ঘ গবেষণা, সম্পাদনা এবং আলোকপথ একাডেমির রিসার্চ ও এডুকেশন ইউনিটের নিরলস পরিশ্রমের ফল। তাই আমরা কখনোই চাই না আমাদের কষ্টার্জিত কাজ অননুমোদিতভাবে ছড়িয়ে পড়ুক।

বিক্রয় করা কোনোভাবেই গ্রহণযোগ্য নয়। কারণ, পরিশ্রম ও ব্যয় আমাদের, আর সেই পরিশ্রমের ফল অন্য কেউ বিক্রি করে আর্থিক লাভ করবে—এটি ন্যায়সংগত নয়।

আর যদি আপনার প্রিন্ট কপি প্রয়োজন হয়, তাহলে আলোকপথ একাডেমি সেই ব্যবস্থাও রেখেছে। আমাদের মুদ্রিত বই সংগ্রহ করলে সাধারণত নিজে প্রিন্ট করার তুলনায় কম খরচে, উন্নত মানের এবং ঝামেলামুক্তভাবে বইটি হাতে পাবেন।""",
            modifier = Modifier.padding(vertical = 8.dp),
            style = MaterialTheme.typography.bodyMedium
        )

        // Separates the explanation from the closing request.
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

        // The theme's secondary colour sets this closing heading apart from the other headings,
        // which use the default text colour.
        Text(
            text = "আমাদের বিনীত অনুরোধ",
            color = MaterialTheme.colorScheme.secondary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyLarge
        )

        // The italic closing paragraph asks readers to keep their use to the stated purpose and
        // ends with a prayer.
        Text(
            text = """আপনি যে উদ্দেশ্যে পিডিএফ ক্রয় করছেন, অনুগ্রহ করে সেই উদ্দেশ্যেই এর ব্যবহার সীমাবদ্ধ রাখুন। অননুমোদিত শেয়ার, বিক্রয় বা প্রিন্ট থেকে বিরত থাকুন এবং আমাদের গবেষণা ও পরিশ্রমের প্রতি সম্মান প্রদর্শন করুন।

আল্লাহ তাআলা আমাদের সবাইকে আমানতদারিতা রক্ষা করার এবং হালাল উপায়ে জ্ঞান অর্জন ও প্রচারের তাওফীক দান করুন। আমীন।""",
            fontStyle = FontStyle.Italic,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
