package com.renravio.ui.components

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Composable
fun NativePdfViewer(
    file: File,
    theme: PdfTheme = PdfTheme.LIGHT,
    pagerState: PagerState,
    brightness: Float = 1f,
    onSingleTap: () -> Unit = {}
) {
    // Keyed by page index, for this file only. Only pages near the last one rendered are kept.
    val bitmapCache = remember(file) { mutableStateMapOf<Int, Bitmap>() }
    var totalPages by remember { mutableIntStateOf(0) }
    var renderer by remember { mutableStateOf<PdfRenderer?>(null) }
    var fileDescriptor by remember { mutableStateOf<ParcelFileDescriptor?>(null) }
    val rendererMutex = remember { Mutex() }
    var isZoomed by remember { mutableStateOf(false) }

    val bgColor = when (theme) {
        PdfTheme.LIGHT -> Color.White
        PdfTheme.SEPIA -> Color(0xFFF4ECD8)
    }
    // Only SEPIA tints the bitmap. Multiply darkens the page toward the tint and leaves dark text
    // dark.
    val colorFilter = if (theme == PdfTheme.SEPIA)
        ColorFilter.tint(Color(0x228B4513), blendMode = BlendMode.Multiply) else null

    LaunchedEffect(file) {
        withContext(Dispatchers.IO) {
            // totalPages is assigned last, so the pager is composed only after the descriptor and
            // renderer are already set.
            val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            fileDescriptor = descriptor
            // A file that is not a PDF leaves the viewer with no pages, as PdfViewerScreen counts
            // it, instead of crashing the app.
            val pdfRenderer = try { PdfRenderer(descriptor) } catch (e: Exception) { return@withContext }
            renderer = pdfRenderer
            totalPages = pdfRenderer.pageCount
        }
    }

    // Keyed on Unit, so this runs only when the viewer leaves composition. A page may still be
    // rendering on IO, so the renderer is closed under the same mutex once that page is done,
    // before the descriptor it reads from.
    DisposableEffect(Unit) {
        onDispose {
            bitmapCache.clear()
            val pdfRenderer = renderer
            val descriptor = fileDescriptor
            CoroutineScope(Dispatchers.IO).launch {
                rendererMutex.withLock {
                    pdfRenderer?.close()
                    descriptor?.close()
                }
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(bgColor), contentAlignment = Alignment.TopStart) {
        if (totalPages == 0) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        } else {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                beyondViewportPageCount = 1, // keep adjacent pages alive for smooth animation
                pageSpacing = 0.dp,
                userScrollEnabled = !isZoomed,
            ) { pageIdx ->

                val pagerPos = pagerState.currentPage + pagerState.currentPageOffsetFraction
                // Position of this page relative to the pager's scroll. For example, currentPage 3
                // with offsetFraction 0.4 gives pagerPos 3.4, so page 3 has offset -0.4 (leaving)
                // and page 4 has offset 0.6 (being revealed).
                val offset = pageIdx - pagerPos

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        // Current page must win hit-testing so its ZoomablePdfPage (with
                        // onZoomChange) is the one receiving touches after scrolling back to it.
                        .zIndex(if (offset <= 0f) 1f else 0f)
                        .graphicsLayer {
                            // An offset in (-1, 0] means this is the current page turning away.
                            if (offset <= 0f && offset > -1f) {
                                // Current page curling off toward the left (rotate around the left edge)
                                rotationY = 180f * offset              // 0° → -180°
                                // Cancels the pager's own horizontal slide so the page stays in
                                // place while it rotates. With offset -0.4 on a 1000 px page this
                                // is +400 px.
                                translationX = -offset * size.width
                                transformOrigin = TransformOrigin(0f, 0.5f) // pivot = left edge
                                cameraDistance = 12f * density
                                // Past -90° the back face would show mirrored, so the page is
                                // hidden for the second half of the turn.
                                alpha = if (rotationY < -90f) 0f else 1f
                                // Slight enlargement that fades out during the turn: offset 0
                                // gives 1.05, and offset -0.5 gives 1.025.
                                val s = 1f + (0.05f * (1f - abs(offset)))
                                scaleX = s; scaleY = s
                            } else if (offset > 0f && offset < 1f) {
                                // Next page revealed underneath
                                translationX = -offset * size.width
                                alpha = 1f
                            } else {
                                // Pages outside the transition stay transparent unless current
                                alpha = if (pageIdx == pagerState.currentPage) 1f else 0f
                            }
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // Bitmap is rendered lazily, only for pages the pager composes.
                    var bitmap by remember(file, pageIdx) { mutableStateOf(bitmapCache[pageIdx]) }

                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        // Re-runs when pageIdx changes OR renderer is freshly loaded
                        // (handles the case where LaunchedEffect(file) finishes after composition)
                        LaunchedEffect(pageIdx, renderer) {
                            // The renderer is null until the file finishes opening. Keying the
                            // effect on renderer makes it run again once the renderer is set.
                            val pdfRenderer = renderer ?: return@LaunchedEffect
                            // The bitmap was seeded from the cache by remember(file, pageIdx), so
                            // a cached page skips rendering.
                            if (bitmap != null) return@LaunchedEffect
                            val rendered = withContext(Dispatchers.IO) {
                                // PdfRenderer allows only one open page at a time. The mutex keeps
                                // adjacent pages, which render concurrently on IO, from calling
                                // openPage together.
                                rendererMutex.withLock {
                                    val page = pdfRenderer.openPage(pageIdx)
                                    try {
                                        // Sized to the page's own width and height.
                                        // ContentScale.Fit scales it to the view.
                                        val pageBitmap = Bitmap.createBitmap(
                                            page.width,
                                            page.height,
                                            Bitmap.Config.ARGB_8888
                                        )
                                        page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                        pageBitmap
                                    } finally {
                                        // Closed in finally so a failed createBitmap or render
                                        // still frees the page and the next openPage can proceed.
                                        page.close()
                                    }
                                }
                            }
                            // The cache outlives this page's composition, so swiping back to a
                            // nearby page reuses its bitmap instead of rendering again. Pages more
                            // than two away are dropped, so a long document doesn't keep them all.
                            bitmapCache.keys.removeAll { abs(it - pageIdx) > 2 }
                            bitmapCache[pageIdx] = rendered
                            bitmap = rendered
                        }

                        if (bitmap != null) {
                            ZoomablePdfPage(
                                bitmap = bitmap!!,
                                backgroundColor = bgColor,
                                colorFilter = colorFilter,
                                onSingleTap = onSingleTap,
                                onZoomChange = { zoomed ->
                                    // Only let the current page report its zoom state; ignore
                                    // re-emissions from pages being composed/disposed in the
                                    // transition window.
                                    if (pageIdx == pagerState.currentPage) isZoomed = zoomed
                                }
                            )
                        } else {
                            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator()
                            }
                        }

                        // Spine shadow on the left edge of the curling current page —
                        // suggests fold thickness without clipping the bitmap.
                        if (offset <= 0f && offset > -1f) {
                            // Shadow fades as the page turns: offset 0 gives alpha 0.15, and
                            // offset -0.5 gives 0.075.
                            val shadowAlpha = (offset + 1f) * 0.15f
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(
                                        Brush.horizontalGradient(
                                            colors = listOf(
                                                Color.Black.copy(alpha = shadowAlpha),
                                                Color.Transparent,
                                            ),
                                            startX = 0f,
                                            endX = 80f,
                                        )
                                    )
                            )
                        }

                        // Depth shadow on the next page as it's revealed
                        if (offset > 0f && offset < 1f) {
                            // Shadow fades as the page comes into view: offset 0.2 gives alpha
                            // 0.16, and offset 0.9 gives 0.02.
                            val revealShadowAlpha = (1f - offset) * 0.2f
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(
                                        Brush.horizontalGradient(
                                            colors = listOf(
                                                Color.Black.copy(alpha = revealShadowAlpha),
                                                Color.Transparent,
                                            ),
                                            startX = 0f,
                                            endX = 80f,
                                        )
                                    )
                            )
                        }
                    }
                }
            }
        }

        // Brightness: dark overlay, stronger as brightness drops
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = (1f - brightness).coerceIn(0f, 0.85f))),
            contentAlignment = Alignment.Center
        ) {}

    }
}

@Composable
fun ZoomablePdfPage(
    bitmap: Bitmap,
    backgroundColor: Color,
    colorFilter: ColorFilter?,
    onSingleTap: () -> Unit,
    onZoomChange: (Boolean) -> Unit,
) {
    // Gesture callbacks aren't coroutines. This scope launches the zoom animations from them.
    val scope = rememberCoroutineScope()
    val scale = remember { Animatable(1f) }
    val offsetX = remember { Animatable(0f) }
    val offsetY = remember { Animatable(0f) }

    // Runs on every scale change. Scales within 1% of 1 count as unzoomed, so the pager's
    // scrolling is re-enabled after zooming back out.
    LaunchedEffect(scale.value) {
        onZoomChange(scale.value > 1.01f)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                detectTapGestures(
                    onDoubleTap = { tapOffset ->
                        scope.launch {
                            toggleZoom(scale, offsetX, offsetY)
                        }
                    },
                    onTap = { onSingleTap() }
                )
            }
            // Pinch-to-zoom and pan
            .pointerInput(Unit) {
                // Pinch and pan state is handled per gesture, from first touch down until all
                // pointers lift.
                awaitEachGesture {
                    zoomAndPanGestures(
                        scale = scale,
                        offsetX = offsetX,
                        offsetY = offsetY,
                        scope = scope,
                    )
                }
            }
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // The transform is applied in the graphics layer, so zoom and pan don't
                    // trigger relayout of the image.
                    scaleX     = scale.value
                    scaleY     = scale.value
                    translationX = offsetX.value
                    translationY = offsetY.value
                },
            contentScale = ContentScale.Fit,
            colorFilter  = colorFilter
        )
    }
}
