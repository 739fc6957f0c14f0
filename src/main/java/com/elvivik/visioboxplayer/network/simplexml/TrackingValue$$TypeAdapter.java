/*
 * Converts a ClickTracking element to and from VastData.Inline.Linear.TrackingValue for TikXml.
 * When parsing, only text is kept, gathered into value. Attributes, except xmlns declarations in
 * strict mode, and child elements are either skipped or rejected with an IOException, depending on
 * exceptionOnUnreadXml. When writing, value becomes the text of one element named by tag, or
 * ClickTracking when tag is null.
 */
package com.elvivik.visioboxplayer.network.simplexml;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;

/**
 * Maps a ClickTracking element of VideoClicks: a click tracking url, with the element's text taken as the value.
 */
public class TrackingValue$$TypeAdapter implements TypeAdapter<VastData.Inline.Linear.TrackingValue> {

  @Override
  public VastData.Inline.Linear.TrackingValue fromXml(XmlReader reader, TikXmlConfig config)
      throws IOException {
    VastData.Inline.Linear.TrackingValue value = new VastData.Inline.Linear.TrackingValue();
    // Pieces of text on either side of a skipped child are appended together: in lenient mode
    // "p<q/>r" becomes "pr".
    StringBuilder textContentBuilder0 = new StringBuilder();
    while (reader.hasAttribute()) {
      String name = reader.nextAttributeName();
      // No attribute is mapped (an "id" included); xmlns declarations pass even in strict mode.
      if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
        throw new IOException("Could not map the xml attribute with the name '" + name + "' at path " + reader.getPath() + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
      }
      reader.skipAttributeValue();
    }
    // Leaves the loop when the reader shows neither element nor text. The closing tag stays unread
    // for the caller.
    while (true) {
      if (reader.hasElement()) {
        reader.beginElement();
        String elementName = reader.nextElementName();
        if (config.exceptionOnUnreadXml()) {
          throw new IOException("Could not map the xml element with the tag name <"+ elementName+ "> at path '" + reader.getPath() + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
        } else {
          reader.skipRemainingElement();
        }
      } else if (reader.hasTextContent()) {
        textContentBuilder0.append(reader.nextTextContent());
      } else {
        break;
      }
    }
    // An element with no text leaves an empty string here, not null.
    value.value = textContentBuilder0.toString();
    return value;
  }

  @Override
  public void toXml(XmlWriter writer, TikXmlConfig config,
      VastData.Inline.Linear.TrackingValue value, String tag) throws IOException {
    // Nothing is written for a null object, though a null value still yields an empty element.
    if (value != null) {
      writer.beginElement(tag == null ? "ClickTracking" : tag);
      if (value.value != null) {
        writer.textContent(value.value);
      }
      writer.endElement();
    }
  }
}
