#!/usr/bin/env bash
# Builds the plug-in and gathers the Eclipse IDE (with JDT) it runs in from Maven Central, then:
#   ./ide.sh test             runs the plug-in's tests inside the workbench (needs a DISPLAY)
#   ./ide.sh start WORKSPACE  starts the IDE with the plug-in installed on WORKSPACE (needs a DISPLAY)
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-*-jdk-* | tail -1)
arch=$(uname -m); [ "$arch" = arm64 ] && arch=aarch64
host=$PWD/target/host tools=$PWD/.tools
MVN=$tools/apache-maven-3.9.11/bin/mvn
if [ ! -x "$MVN" ]; then # Tycho needs Maven 3.9
  (cd /tmp && mvn -B -q dependency:get -Dartifact=org.apache.maven:apache-maven:3.9.11:tar.gz:bin)
  mkdir -p "$tools" && tar xzf ~/.m2/repository/org/apache/maven/apache-maven/3.9.11/apache-maven-3.9.11-bin.tar.gz -C "$tools"
fi
[ -f "$tools/biz.aQute.bnd-7.1.0.jar" ] ||
  "$MVN" -B -q dependency:copy -Dartifact=biz.aQute.bnd:biz.aQute.bnd:7.1.0 -DoutputDirectory="$tools"
rm -rf "$host"; mkdir -p stubs/sdk/componentlib
"$MVN" -B -q clean package dependency:copy-dependencies -DoutputDirectory="$host"
cp target/com.dranotia.prtapp.tools.plugin.ESFPlugin-1.0.0.jar "$host"

# Plain jars that the CSS engine needs as bundles are wrapped; other plain jars are left out.
wrap() { # jar bsn version exports
  printf 'Export-Package: %s\nImport-Package: *;resolution:=optional\n' "$4" > "$tools/wrap.bnd"
  "$JAVA_HOME/bin/java" -jar "$tools/biz.aQute.bnd-7.1.0.jar" wrap -b "$2" -v "$3" -p "$tools/wrap.bnd" -o "$host/$2.jar" "$host/$1"
}
wrap xml-apis-ext-1.3.04.jar org.w3c.css.sac 1.3.0 \
  'org.w3c.css.sac.*;version=1.3.0,org.w3c.dom.svg;version=1.1.0,org.w3c.dom.smil;version=1.0.1'
for b in constants i18n util css; do wrap batik-$b-1.19.jar org.apache.batik.$b 1.19.0 '*;version=1.19.0'; done
wrap xmlgraphics-commons-2.11.jar org.apache.xmlgraphics 2.11.0 '*;version=2.11.0'
for f in "$host"/*.jar; do
  grep -q Bundle-SymbolicName <(unzip -p "$f" META-INF/MANIFEST.MF) || rm "$f"
done

case "${1:-}" in
test)
  exec "$MVN" -B -f tests/pom.xml clean verify -Dhost="$host" -Darch="$arch" ;;
start)
  [ $# -eq 2 ] || { echo "usage: $0 start WORKSPACE" >&2; exit 2; }
  conf=$PWD/target/configuration
  mkdir -p "$conf" "$2"
  bundles=$(for f in "$host"/*.jar; do
    n=$(basename "$f") s=
    case "$n" in
      org.eclipse.osgi-*) continue;;
      org.eclipse.swt.gtk.linux.*) [[ "$n" == *"$arch"* ]] || continue;;
      org.eclipse.equinox.common-*) s=@2:start;; org.eclipse.core.runtime-*) s=@start;;
      org.apache.felix.scr-*|org.eclipse.equinox.event-*|org.apache.aries.spifly.dynamic.bundle-*) s=@2:start;;
    esac
    printf 'reference:file:%s%s,' "$f" "$s"
  done)
  cat > "$conf/config.ini" <<EOF
osgi.bundles=${bundles%,}
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
osgi.instance.area=$(realpath "$2")
EOF
  GDK_BACKEND=x11 exec "$JAVA_HOME/bin/java" --enable-native-access=ALL-UNNAMED -jar "$host"/org.eclipse.osgi-3.24.200.jar \
    -configuration "$conf" -clean -consoleLog -data "$(realpath "$2")" ;;
*) echo "usage: $0 test | start WORKSPACE" >&2; exit 2 ;;
esac
