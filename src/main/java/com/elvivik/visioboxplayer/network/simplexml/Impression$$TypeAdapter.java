/*
 * TikXml adapter for one Impression element: reading takes the id attribute and collects the
 * element's text as url, and writing emits the same shape. Whether unknown attributes or child
 * elements raise an IOException or are skipped depends on config.exceptionOnUnreadXml();
 * attributes starting with xmlns are skipped in both modes.
 */
package com.elvivik.visioboxplayer.network.simplexml;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.AttributeBinder;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Impression$$TypeAdapter implements TypeAdapter<VastData.Inline.Impression> {

  /**
   * Maps attribute names to setters; only id is mapped, so every other attribute takes the unread
   * path below.
   */
  private Map<String, AttributeBinder<VastData.Inline.Impression>> attributeBinders = new HashMap<String, AttributeBinder<VastData.Inline.Impression>>();

  public Impression$$TypeAdapter() {
    attributeBinders.put("id", new AttributeBinder<VastData.Inline.Impression>() {

      public void fromXml(XmlReader reader, TikXmlConfig config, VastData.Inline.Impression value) throws IOException {
        value.id = reader.nextAttributeValue();
      }
    });
  }

  @Override
  public VastData.Inline.Impression fromXml(XmlReader reader, TikXmlConfig config) throws IOException {
    VastData.Inline.Impression value = new VastData.Inline.Impression();
    // Text can arrive in several pieces, for example split by a skipped child element, so the
    // pieces are appended here and joined at the end.
    StringBuilder common_text_content_builder = new StringBuilder();

    // attributes
    while (reader.hasAttribute()) {
      String attributeName = reader.nextAttributeName();

      AttributeBinder<VastData.Inline.Impression> attributeBinder = attributeBinders.get(attributeName);
      if (attributeBinder != null) {
        attributeBinder.fromXml(reader, config, value);
        continue;
      }
      if (config.exceptionOnUnreadXml()) {
        if (!attributeName.startsWith("xmlns")) {
          throw new IOException("Could not map the xml attribute with the name '" + attributeName + "' at path " + reader.getPath() + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
        }
      }
      // Unmapped attributes are consumed without being stored.
      reader.skipAttributeValue();
    }

    // Loops until the element holds neither child elements nor text; no child element is ever
    // mapped here.
    while (true) {
      if (reader.hasElement()) {
        // Gets called if there are more xml elements than expected
        reader.beginElement();
        String elementName = reader.nextElementName();
        if (config.exceptionOnUnreadXml()) {
          throw new IOException("Could not map the xml element with the tag name <" + elementName + "> at path '" + reader.getPath() + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
        }
        reader.skipRemainingElement();
        continue;
      }
      if(!reader.hasTextContent()) {
        break;
      } else {
        common_text_content_builder.append(reader.nextTextContent());
      }

    }
    // url is never null after reading: an element with no text gives an empty string.
    value.url = common_text_content_builder.toString();
    return value;
  }



  @Override
  public void toXml(XmlWriter writer, TikXmlConfig config, VastData.Inline.Impression value, String elementName) throws IOException {
    if (value != null) {
      // A null name falls back to the tag "impression"; Inline passes "Impression" explicitly.
      if (elementName == null) {
        writer.beginElement("impression");
      } else {
        writer.beginElement(elementName);
      }

      // A null id or url is left out rather than written as empty.
      if (value.id != null) {
        writer.attribute("id", value.id);
      }

      if(value.url != null) {
        writer.textContent(value.url);
      }

      writer.endElement();
    }
  }
}
