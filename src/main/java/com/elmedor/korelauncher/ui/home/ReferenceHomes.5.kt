package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.notif.NowPlaying
import compose.icons.TablerIcons
import compose.icons.tablericons.Music
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.PlayerTrackNext

@Composable
private fun MediaModule(
    playing: NowPlaying?,
    palette: ReferencePalette,
    monochrome: Boolean,
    onToggleMusic: () -> Unit,
    onNextTrack: () -> Unit,
    onOpenMusic: (String?) -> Unit,
    modifier: Modifier
) {
    Row(
        modifier = moduleModifier(modifier, palette, monochrome)
            .clickable { onOpenMusic(playing?.packageName) }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(76.dp)
                .clip(RoundedCornerShape(if (monochrome) 2.dp else 18.dp))
                .background(if (monochrome) Color.White else palette.cardAlt),
            contentAlignment = Alignment.Center
        ) {
            val art = playing?.art
            if (art != null) {
                // Keyed on the art object, so the bitmap is converted once per new artwork rather
                // than on every recomposition.
                val bitmap = remember(art) { art.asImageBitmap() }
                // In monochrome the tint's default SrcIn blend turns every opaque art pixel into
                // 82% black over the white box, giving a flat dark tile instead of colour artwork.
                Image(
                    bitmap = bitmap,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    colorFilter = if (monochrome) ColorFilter.tint(Color.Black.copy(alpha = 0.82f)) else null
                )
            } else {
                Icon(
                    imageVector = TablerIcons.Music,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = if (monochrome) Color.Black else palette.accent
                )
            }
        }
        // Weight gives the text whatever width the two buttons leave, so long titles ellipsize
        // instead of pushing the buttons off the row.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 14.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Each field falls back separately, so a track with a title but no artist still shows
            // the open hint.
            Text(playing?.title ?: stringResource(R.string.nw_music_not_playing), color = if (monochrome) Color.White else palette.text, fontSize = 16.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            Text(playing?.artist ?: stringResource(R.string.nw_music_open), color = if (monochrome) Color.White.copy(alpha = 0.66f) else palette.muted, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        // A null track counts as not playing, so the play icon shows.
        MediaButton(if (playing?.isPlaying == true) TablerIcons.PlayerPause else TablerIcons.PlayerPlay, if (monochrome) Color.Black else palette.text, if (monochrome) Color.White else palette.cardAlt, onToggleMusic)
        Spacer(Modifier.width(7.dp))
        MediaButton(TablerIcons.PlayerTrackNext, if (monochrome) Color.Black else palette.text, if (monochrome) Color.White else palette.cardAlt, onNextTrack)
    }
}
