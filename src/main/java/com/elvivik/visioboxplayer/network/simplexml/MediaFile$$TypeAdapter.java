/*
 * Converts a MediaFile element to and from VastData.Inline.Linear.MediaFile. The type attribute
 * maps to the type field and the element's text maps to url. Reading looks up each attribute in
 * attributeBinders, gathers every text piece into one string and treats child elements as
 * unmapped. Writing reverses this and leaves out null fields.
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

public class MediaFile$$TypeAdapter implements TypeAdapter<VastData.Inline.Linear.MediaFile> {
  /**
   * Only type is registered; any other attribute name falls through to the skip-or-throw branch.
   */
  private Map<String, AttributeBinder<VastData.Inline.Linear.MediaFile>> attributeBinders = new HashMap<>();

  public MediaFile$$TypeAdapter() {
    attributeBinders.put("type", new AttributeBinder<VastData.Inline.Linear.MediaFile>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, VastData.Inline.Linear.MediaFile value) throws IOException {
        value.type = reader.nextAttributeValue();
      }
    });
  }

  @Override
  public VastData.Inline.Linear.MediaFile fromXml(XmlReader reader, TikXmlConfig config)
      throws IOException {
    VastData.Inline.Linear.MediaFile value = new VastData.Inline.Linear.MediaFile();
    // Text can arrive in several pieces, for example around a skipped child element, so the pieces
    // are joined before being assigned: text a, a skipped child, then text b gives a url of ab.
    StringBuilder textContentBuilder0 = new StringBuilder();
    while (reader.hasAttribute()) {
      String name = reader.nextAttributeName();
      AttributeBinder<VastData.Inline.Linear.MediaFile> binder = attributeBinders.get(name);
      if (binder != null) {
        binder.fromXml(reader, config, value);
      } else {
        // Names starting with xmlns are namespace declarations and are skipped even in strict
        // mode.
        if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
          throw new IOException("Could not map the xml attribute with the name '" + name + "' at path " + reader.getPath() + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
        }
        reader.skipAttributeValue();
      }
    }
    while (true) {
      if (reader.hasElement()) {
        reader.beginElement();
        String elementName = reader.nextElementName();
        // MediaFile maps no children, so any child element throws in strict mode; otherwise the
        // child is skipped with its subtree while the surrounding text is still collected.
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
    String body0 = textContentBuilder0.toString();
    // After reading, url is never null: an element with no text gives an empty string.
    value.url = body0;
    return value;
  }

  @Override
  public void toXml(XmlWriter writer, TikXmlConfig config,
      VastData.Inline.Linear.MediaFile value, String tag) throws IOException {
    if (value != null) {
      // With no tag the element is named mediaFile. A null type or url is simply omitted, so a
      // value with neither field writes an empty element.
      if (tag == null) {
        writer.beginElement("mediaFile");
      } else {
        writer.beginElement(tag);
      }
      if (value.type != null) {
        writer.attribute("type", value.type);
      }
      if (value.url != null) {
        writer.textContent(value.url);
      }
      writer.endElement();
    }
  }
}
