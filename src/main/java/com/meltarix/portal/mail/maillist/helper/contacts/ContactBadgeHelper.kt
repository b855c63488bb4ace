/*
 * Produces the colours and the letter images used for contact badges from a contact's text.
 */
package com.meltarix.portal.mail.maillist.helper.contacts

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.content.res.Resources

class ContactBadgeHelper(private val resources: Resources) {

    /**
     * floorMod keeps the index in range even for a negative hashCode: with eight colours, a hash
     * of -3 picks index 5. Lowercasing first gives the same colour whatever the case of the text.
     */
    fun generateContactColor(text: String): Int = COLORS[Math.floorMod(text.lowercase().hashCode(), COLORS.size)]

    fun generateCharacterDrawable(text: String, color: Int, backgroundColor: Int, size: Int): Drawable {
        // Sizes below 1 become 1, since a bitmap needs a positive width and height.
        val side = size.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(backgroundColor)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint)
        paint.color = Color.WHITE
        paint.textSize = side / 2f
        paint.textAlign = Paint.Align.CENTER
        // Uses the first letter or digit of the trimmed text, uppercased, and a question mark when
        // there is none; '  @bob' gives 'B'.
        val letter = text.trim().firstOrNull { it.isLetterOrDigit() }?.uppercase() ?: "?"
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyph is centred on the circle.
        canvas.drawText(letter, side / 2f, side / 2f - (paint.descent() + paint.ascent()) / 2, paint)
        return BitmapDrawable(resources, bitmap)
    }

    private companion object {
        val COLORS = intArrayOf(
            0xFF1C449B.toInt(), 0xFF2E7D32.toInt(), 0xFFAD1457.toInt(), 0xFF6A1B9A.toInt(),
            0xFF00838F.toInt(), 0xFFE08A00.toInt(), 0xFF5D4037.toInt(), 0xFF455A64.toInt(),
        )
    }
}
