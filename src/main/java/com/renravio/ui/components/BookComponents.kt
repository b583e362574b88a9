/*
 * Renders one book product as a clickable elevated card, with a cropped cover image on top and the
 * title, category, price and stock notice below it. Nullable product fields are turned into
 * display values before layout. Taps anywhere on the card go to the caller's onClick.
 */
package com.renravio.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.renravio.data.model.BookProduct

@Composable
fun BookProductCard(product: BookProduct, baseUrl: String, onClick: () -> Unit) {
    // Relative cover paths are resolved against the base URL
    val rawPath = product.coverImage ?: ""
    // Any path starting with "http" (which also covers "https") is used as it is. Otherwise
    // baseUrl and the path are joined with no separator added, so a base "B" and path
    // "covers/1.jpg" give "Bcovers/1.jpg". A null cover leaves just baseUrl.
    val coverUrl = if (rawPath.startsWith("http")) rawPath else baseUrl + rawPath
    // A sale price wins over the plain price. If both are null, 0.0 is shown.
    val price = product.salePrice ?: product.price ?: 0.0
    // A missing regular price becomes 0.0, which hides the struck-through price whenever the shown
    // price is zero or more.
    val regularPrice = product.regularPrice ?: 0.0

    ElevatedCard(
        modifier = Modifier.fillMaxWidth().clickable { onClick() },
        shape = RoundedCornerShape(16.dp),
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            // An aspect ratio of 0.7 (width over height) gives a portrait box, so a card 140dp
            // wide gets a cover 200dp tall. The surfaceVariant fill shows wherever the image draws
            // nothing.
            Box(Modifier.fillMaxWidth().aspectRatio(0.7f).background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
                // Only the top corners are clipped, to match the card's 16dp shape. Crop scales
                // the image to fill the box and trims what overflows.
                AsyncImage(model = coverUrl, contentDescription = product.title, modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)), contentScale = ContentScale.Crop)
            }
            Column(Modifier.padding(12.dp), horizontalAlignment = Alignment.Start) {
                // A fixed fallback string stands in for a null title. The title is cut to one line
                // with an ellipsis.
                Text(product.title ?: "শিরোনাম নেই", style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Bold)
                Text(product.category?.name ?: "", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // toInt drops the fraction, so 349.99 is shown as 349.
                    Text("৳${price.toInt()}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black, color = MaterialTheme.colorScheme.secondary)
                    // Show the struck-through regular price only when discounted
                    if (regularPrice > price) {
                        Spacer(Modifier.width(8.dp))
                        Text("৳${regularPrice.toInt()}", style = MaterialTheme.typography.labelSmall.copy(textDecoration = TextDecoration.LineThrough), color = MaterialTheme.colorScheme.outline)
                    }
                }
                // This is an exact string match, so a null or any other status shows no notice.
                if (product.stockStatus == "out_of_stock") {
                    Text("স্টক শেষ", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
