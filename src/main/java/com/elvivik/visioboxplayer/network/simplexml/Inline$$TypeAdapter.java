/*
 * TikXml adapter for the Inline element. Reading walks child elements through a table of binders:
 * nested binders descend from Creatives to Creative to a Linear element, which the Linear adapter
 * from config parses. Each Impression element is parsed by the Impression adapter and added to the
 * impresions list. Inline has no mapped attributes or text, so anything else is rejected or
 * skipped according to config.exceptionOnUnreadXml(). Writing rebuilds the same nesting.
 */
package com.elvivik.visioboxplayer.network.simplexml;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.ChildElementBinder;
import com.tickaroo.tikxml.typeadapter.NestedChildElementBinder;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Inline$$TypeAdapter implements TypeAdapter<VastData.Inline> {

  /**
   * Keyed by direct child tag name; only Creatives and Impression are known at this level.
   */
  private Map<String, ChildElementBinder<VastData.Inline>> childElementBinders = new HashMap<String, ChildElementBinder<VastData.Inline>>();

  public Inline$$TypeAdapter() {
    childElementBinders.put("Creatives", new NestedChildElementBinder<VastData.Inline>(false) {
      {

        // binders for nested child elements
        this.childElementBinders = new HashMap<String, ChildElementBinder<VastData.Inline>>();

        this.childElementBinders.put("Creative", new NestedChildElementBinder<VastData.Inline>(false) {
          {

            // binders for nested child elements
            this.childElementBinders = new HashMap<String, ChildElementBinder<VastData.Inline>>();

            // Each Linear overwrites the field, so only the last Linear found is kept.
            this.childElementBinders.put("Linear", new ChildElementBinder<VastData.Inline>() {

              public void fromXml(XmlReader reader, TikXmlConfig config, VastData.Inline value) throws IOException {
                value.linear = (VastData.Inline.Linear) config.getTypeAdapter(VastData.Inline.Linear.class).fromXml(reader, config);
              }
            });
          }
        });
      }
    });

    childElementBinders.put("Impression", new ChildElementBinder<VastData.Inline>() {

      public void fromXml(XmlReader reader, TikXmlConfig config, VastData.Inline value) throws IOException {
        // The list is created on the first Impression, so impresions stays null when there is
        // none.
        if(value.impresions == null) {
          value.impresions = new ArrayList<VastData.Inline.Impression>();
        }
        value.impresions.add((VastData.Inline.Impression)config.getTypeAdapter(VastData.Inline.Impression.class).fromXml(reader, config));

      }
    });
  }

  @Override
  public VastData.Inline fromXml(XmlReader reader, TikXmlConfig config) throws IOException {
    VastData.Inline value = new VastData.Inline();

    // attributes
    while (reader.hasAttribute()) {
      String attributeName = reader.nextAttributeName();

      // No attribute of Inline is mapped, so in strict mode any attribute not starting with xmlns
      // throws.
      if (config.exceptionOnUnreadXml()) {
        if (!attributeName.startsWith("xmlns")) {
          throw new IOException("Could not map the xml attribute with the name '" + attributeName + "' at path " + reader.getPath() + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
        }
      }
      reader.skipAttributeValue();
    }

    while (true) {
      if (reader.hasElement()) {
        reader.beginElement();
        String elementName = reader.nextElementName();

        ChildElementBinder<VastData.Inline> childElementBinder = childElementBinders.get(elementName);

        if (childElementBinder != null) {
          childElementBinder.fromXml(reader, config, value);
          // Closes the element opened by beginElement once the binder has read its content.
          reader.endElement();
        } else if(config.exceptionOnUnreadXml()) {
          throw new IOException("Could not map the xml element with the tag name <" + elementName + "> at path '" + reader.getPath() + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
        } else {
          reader.skipRemainingElement();
        }

      } else {
        // Loose text directly inside Inline has no field, so it throws in strict mode and is
        // skipped otherwise; the loop ends when neither elements nor text remain.
        if(reader.hasTextContent()) {
          if(config.exceptionOnUnreadXml()) {
            throw new IOException("Could not map the xml element's text content at path '" + reader.getPath() + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
          } else {
            reader.skipTextContent();
          }
        } else {
          break;
        }
      }
    }
    return value;
  }



  @Override
  public void toXml(XmlWriter writer, TikXmlConfig config, VastData.Inline value, String elementName) throws IOException {
    if (value != null) {
      if (elementName == null) {
        // A null name falls back to "inline".
        writer.beginElement("inline");
      } else {
        writer.beginElement(elementName);
      }
      // The Creatives and Creative wrappers are written even when linear is null, which gives an
      // empty Creative element; Impression elements follow after them.
      writer.beginElement("Creatives");
      writer.beginElement("Creative");
      if (value.linear != null) {
        TypeAdapter<VastData.Inline.Linear> adapter = config.getTypeAdapter(VastData.Inline.Linear.class);
        adapter.toXml(writer, config, value.linear, "Linear");
      }

      writer.endElement();
      writer.endElement();

      if (value.impresions != null) {
        for (VastData.Inline.Impression value1 : value.impresions) {
          // Each impression is written under the tag Impression, the same name the reader binds.
          TypeAdapter<VastData.Inline.Impression> adapter = config.getTypeAdapter(VastData.Inline.Impression.class);
          adapter.toXml(writer, config, value1, "Impression");
        }
      }
      writer.endElement();
    }
  }
}
