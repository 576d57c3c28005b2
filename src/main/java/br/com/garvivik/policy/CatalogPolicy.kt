/*
 * Builds the catalog list by probing resources named with a rising index, stopping at the first
 * index whose color resource is missing. Each entry gathers one color, three thumbnail and three
 * image identifiers for its index.
 */
package br.com.garvivik.policy

import android.content.Context
import br.com.garvivik.model.CatalogItem
import br.com.garvivik.utils.ResourceUtils

class CatalogPolicy {

    companion object {
        fun catalogListItems(context: Context): List<CatalogItem> {

            val catalogItems = mutableListOf<CatalogItem>()

            var index = 0

            // A gap ends the scan. If indices 0, 1 and 3 exist but 2 does not, only 0 and 1 are
            // returned. If index 0 is missing, the list is empty.
            while (ResourceUtils.containsResource(context, "caminhao_cor_$index")) {
                // Only the color resource gates an entry; the thumbnail and image names are looked
                // up without checking that they exist.
                catalogItems.add(
                    CatalogItem(
                        index = index,
                        colorResource = ResourceUtils.getIdentifier(context, "caminhao_cor_$index"),
                        thumb1Resource = ResourceUtils.getIdentifier(context, "caminhao_thumb_${index}_1"),
                        thumb2Resource = ResourceUtils.getIdentifier(context, "caminhao_thumb_${index}_2"),
                        thumb3Resource = ResourceUtils.getIdentifier(context, "caminhao_thumb_${index}_3"),
                        image1Resource = ResourceUtils.getIdentifier(context, "caminhao_${index}_1"),
                        image2Resource = ResourceUtils.getIdentifier(context, "caminhao_${index}_2"),
                        image3Resource = ResourceUtils.getIdentifier(context, "caminhao_${index}_3")
                    )
                )
                index++
            }

            return catalogItems
        }
    }

}
